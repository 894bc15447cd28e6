/*
 * Click handler that leaves view-as mode by clearing ViewAs.user, then opens user management above
 * the kept dashboard entry.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.ViewAs

class SwitchUserAction(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        ViewAs.user = null
        navController.navigate(route = "user_management", builder = PopToDashboardOptions)
    }
}
