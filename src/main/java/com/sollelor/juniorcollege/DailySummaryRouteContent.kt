/*
 * Shows the daily summary screen for one navigation route, and hands it the user name and
 * controller stored at construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.dashboard.DailySummaryScreen
import kotlinx.coroutines.CoroutineScope

internal class DailySummaryRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        // Logout runs only when the screen invokes this callback, with the same app, scope and
        // controller kept here.
        DailySummaryScreen(navController = navController, userName = userName, onLogout = { logout(app, scope, navController) })
    }
}
