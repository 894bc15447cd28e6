/*
 * Draws the help screen for a navigation route from a controller, user name, app and scope held
 * since construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.help.HelpScreen
import kotlinx.coroutines.CoroutineScope

internal class HelpRouteContent(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    /**
     * Because this is an operator, an instance can be called as route content taking an animated
     * scope and a back stack entry.
     */
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        HelpScreen(
            navController,
            userName = userName,
            onLogout = { logout(app, scope, navController) },
        )
    }
}
