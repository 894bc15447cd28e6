/*
 * Builds the exam hub screen for a navigation route, giving it the controller, the user name and a
 * logout callback assembled from the app and scope.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sollelor.juniorcollege.ui.screens.exam.ExamHubScreen

import kotlinx.coroutines.CoroutineScope

internal class ExamHubDestination(
    private val navController: NavHostController,
    private val userName: String,
    private val app: SollelorApp,
    private val scope: CoroutineScope
) {
    /**
     * Each call builds a fresh logout callback around the same app, scope and controller.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) =
        ExamHubScreen(navController, userName, ExamHubLogoutAction(app, scope, navController))
}
