/*
 * Shows the user management screen for one navigation route, giving it the user name, a user id
 * taken from shared state, and a logout callback.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.admin.UserManagementScreen
import kotlinx.coroutines.CoroutineScope

internal class UserManagementRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val userIdState: State<String?>,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        UserManagementScreen(
            navController = navController,
            userName = userName,
            userId = currentUserId(userIdState),
            onLogout = { logout(app, scope, navController) }
        )
    }
}
