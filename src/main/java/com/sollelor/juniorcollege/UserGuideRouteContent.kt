/*
 * Draws the user guide screen for a navigation route with a controller, user name, app and scope
 * captured at construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.help.UserGuideScreen
import kotlinx.coroutines.CoroutineScope

/**
 * The app and scope are kept only to hand to logout when the screen's logout callback fires.
 */
internal class UserGuideRouteContent(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        contentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        UserGuideScreen(
            navController,
            userName = userName,
            onLogout = { logout(app, scope, navController) },
        )
    }
}
