/*
 * Function object that navigates the given NavController to the "teacher_workload" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class TeacherWorkloadAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("teacher_workload") }
}
