/*
 * Shows the staff letters screen for one navigation route, passing on the controller and user name
 * held since construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.admin.StaffLettersScreen
import kotlinx.coroutines.CoroutineScope

internal class StaffLettersRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        // The screen receives a callback rather than a result, and calling it runs logout with the
        // stored app, scope and controller.
        StaffLettersScreen(navController = navController, userName = userName, onLogout = { logout(app, scope, navController) })
    }
}
