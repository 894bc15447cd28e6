/*
 * Draws the activity log screen for a navigation route, with the controller, user name, app and
 * coroutine scope fixed at construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.admin.ActivityLogScreen
import kotlinx.coroutines.CoroutineScope

internal class ActivityLogRouteContent(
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
        // The logout lambda runs only when the screen calls it, passing the held app, scope and
        // controller to logout.
        ActivityLogScreen(
            navController,
            userName = userName,
            onLogout = { logout(app, scope, navController) },
        )
    }
}
