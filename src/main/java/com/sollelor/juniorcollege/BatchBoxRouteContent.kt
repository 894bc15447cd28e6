/*
 * Shows the batch box screen for one navigation route, using a controller, user name, app and
 * scope fixed when this object is built.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.reports.BatchBoxScreen
import kotlinx.coroutines.CoroutineScope

internal class BatchBoxRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        // The lambda holds off logout until the screen calls it, so composing never logs out by
        // itself.
        BatchBoxScreen(navController = navController, userName = userName, onLogout = { logout(app, scope, navController) })
    }
}
