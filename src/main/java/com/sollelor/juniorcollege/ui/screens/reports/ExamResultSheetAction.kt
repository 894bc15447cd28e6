/*
 * Function object that navigates the given NavController to the "exam_result_sheet" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class ExamResultSheetAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("exam_result_sheet") }
}
