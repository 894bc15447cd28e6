package com.sollelor.juniorcollege

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sollelor.juniorcollege.ui.screens.students.StudentAttendanceHistoryScreen

/**
 * Route content for one student's attendance history, which needs only the nav controller.
 */
internal class StudentAttendanceHistoryRouteContent (
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The route's studentId argument is text; with none, or one that is not a number, the id is 0L.
        val id = backStackEntry.arguments?.getString("studentId")?.toLongOrNull() ?: 0L
        StudentAttendanceHistoryScreen(navController = navController, studentId = id)
    }
}
