/*
 * Draws the important contacts screen for a navigation route, reusing the controller, user name,
 * app and scope given at construction.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.help.ImportantContactsScreen
import kotlinx.coroutines.CoroutineScope

internal class ImportantContactsRouteContent(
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
        // Logout is wrapped in a lambda, so it fires when the screen requests it rather than while
        // this content composes.
        ImportantContactsScreen(
            navController,
            userName = userName,
            onLogout = { logout(app, scope, navController) },
        )
    }
}
