/*
 * Function object that navigates the given NavController to the "class_marks_entry" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class ClassMarksEntryAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("class_marks_entry") }
}
