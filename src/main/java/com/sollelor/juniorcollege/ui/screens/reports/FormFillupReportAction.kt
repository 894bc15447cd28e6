/*
 * Function object that navigates the given NavController to the "form_fillup_report" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class FormFillupReportAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("form_fillup_report") }
}
