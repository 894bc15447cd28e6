/*
 * Function object that navigates the given NavController to the "at_risk_students" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

internal class AtRiskStudentsAction(private val navController: NavController) : () -> Unit {
    override fun invoke() { navController.navigate("at_risk_students") }
}
