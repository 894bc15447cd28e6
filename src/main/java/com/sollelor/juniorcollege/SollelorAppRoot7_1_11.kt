package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.students.StudentAttendanceHistoryScreen

/**
 * Route content for one student's attendance history, which needs only the nav controller.
 */
internal class SollelorAppRoot7_1_11 (
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // With no arguments bundle, or no studentId key (getLong then returns 0), the id is 0L.
        val id = backStackEntry.arguments?.getLong("studentId") ?: 0L
        StudentAttendanceHistoryScreen(navController = navController, studentId = id)
    }
}
