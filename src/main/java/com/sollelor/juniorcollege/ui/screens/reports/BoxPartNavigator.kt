/*
 * Navigates to the part's route when invoked; a null route throws NullPointerException.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.navigation.NavController

class BoxPartNavigator(
    private val navController: NavController,
    private val part: BoxPart
) : () -> Unit {
    override fun invoke() {
        navController.navigate(part.route!!)
    }
}
