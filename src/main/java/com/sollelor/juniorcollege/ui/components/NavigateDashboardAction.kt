/*
 * Zero-argument click handler that navigates to the dashboard route, with PopToDashboardOptions
 * trimming the back stack.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.navigation.NavController

class NavigateDashboardAction(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("dashboard", PopToDashboardOptions)
    }
}
