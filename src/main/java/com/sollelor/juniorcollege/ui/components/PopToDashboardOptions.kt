/*
 * Navigation options that pop the back stack down to the dashboard entry while keeping that entry,
 * and avoid pushing a duplicate of the top destination.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.navigation.NavOptionsBuilder

object PopToDashboardOptions : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(route = "dashboard", popUpToBuilder = NotInclusivePopUpTo)
        navigate.launchSingleTop = true
    }
}
