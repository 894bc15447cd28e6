/*
 * Function object that navigates the given NavController to the "exam_analysis" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class ExamAnalysisAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("exam_analysis") }
}
