/*
 * Shows the exam result sheet screen for a navigation route; the screen receives only the
 * navigation controller.
 */
package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sollelor.juniorcollege.ui.screens.reports.ExamResultSheetScreen

internal class ExamResultSheetDestination(
    private val navController: NavHostController
) {
    /**
     * Called with the animation scope and back-stack entry; the screen is built from the held
     * controller alone.
     */
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) =
        ExamResultSheetScreen(navController)
}
