/*
 * Function object that navigates the given NavController to the "board_exam_readiness" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class BoardExamReadinessAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("board_exam_readiness") }
}
