/*
 * Shows the start-my-day screen for one navigation route, with the controller, user name, app and
 * scope fixed when this object is built.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.dashboard.StartMyDayScreen
import kotlinx.coroutines.CoroutineScope

internal class StartMyDayRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        // Logout is deferred inside the lambda, so it runs only when the screen calls onLogout.
        StartMyDayScreen(navController = navController, userName = userName, onLogout = { logout(app, scope, navController) })
    }
}
