/*
 * Function object that navigates the given NavController to the "board_results" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class BoardResultsAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("board_results") }
}
