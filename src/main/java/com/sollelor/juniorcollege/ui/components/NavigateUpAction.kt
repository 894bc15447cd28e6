package com.sollelor.juniorcollege.ui.components

import androidx.navigation.NavController

/**
 * Click handler for the top bar's Back button; pass directly as onClick.
 */
class NavigateUpAction(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.navigateUp()
    }
}
