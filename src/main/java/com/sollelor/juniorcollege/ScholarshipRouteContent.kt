/*
 * Shows the scholarship screen for one navigation route, with the controller, user name, app and
 * scope all supplied when this object is built.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.records.ScholarshipScreen
import kotlinx.coroutines.CoroutineScope

internal class ScholarshipRouteContent (
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, it: NavBackStackEntry) {
        // Wrapped in a lambda so logout runs later, when the screen calls it, not during
        // composition.
        ScholarshipScreen(navController = navController, userName = userName, onLogout = { logout(app, scope, navController) })
    }
}
