/*
 * Builds the admit card screen for a navigation route, passing it the controller, the user name
 * and a logout callback built from the app and scope.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sollelor.juniorcollege.ui.screens.exam.AdmitCardScreen

import kotlinx.coroutines.CoroutineScope

internal class AdmitCardDestination(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope
) {
    /**
     * The logout callback is created anew on each call, wrapping the same three held values.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) =
        AdmitCardScreen(navController, userName, AdmitCardLogoutAction(app, scope, navController))
}
