/*
 * Function object that navigates the given NavController to the "marks_tracker" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class MarksTrackerAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("marks_tracker") }
}
