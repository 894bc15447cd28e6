/*
 * Draws the manual screen for a navigation route with the controller, user name, app and coroutine
 * scope held from construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.help.ManualScreen
import kotlinx.coroutines.CoroutineScope

internal class ManualRouteContent(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    /**
     * Called like a function with the route's animated scope and back stack entry; the screen
     * receives only the held values.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ManualScreen(
            navController,
            userName = userName,
            onLogout = { logout(app, scope, navController) },
        )
    }
}
