/*
 * Builds the seating plan screen for a navigation route, passing it the controller, the user name
 * and a logout callback made from the app and scope.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sollelor.juniorcollege.ui.screens.exam.SeatingPlanScreen

import kotlinx.coroutines.CoroutineScope

internal class SeatingPlanDestination(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope
) {
    /**
     * A new logout callback is made on every call, each wrapping the same held app, scope and
     * controller.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) =
        SeatingPlanScreen(navController, userName, SeatingPlanLogoutAction(app, scope, navController))
}
