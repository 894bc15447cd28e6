/*
 * Renders the top bar actions: a Back button that is always present, and a Home button that leads
 * to the dashboard unless the current route is already the dashboard.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class TopAppBarActions(
    private val currentRoute: String,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = NavigateUpAction(navController)) {
            Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
        }
        // The dashboard shortcut is hidden while already on the dashboard, whatever its query arguments.
        if (currentRoute.substringBefore("?") != "dashboard") {
            // This is reached only when the part before any "?" differs from "dashboard". For
            // example, "settings?id=3" trims to "settings" and shows the button, while
            // "dashboard?tab=2" trims to "dashboard" and hides it.
            IconButton(onClick = NavigateDashboardAction(navController)) {
                Icon(Icons.Filled.Home, contentDescription = "Dashboard")
            }
        }
    }
}
