/*
 * Wraps a NavController as a no-argument function that navigates to the "notices" route when
 * invoked.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.navigation.NavController

class NavigateToNoticesAction(private val navController: NavController) : Function0<Unit> {

    override fun invoke() {
        navController.navigate(route = "notices")
    }
}
