/*
 * Draws the back-arrow button, which pops the navigation back stack when clicked.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class NavigationIconContent(
    private val navController: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A new NavigateBackAction is created on each composition, but it holds only the
        // controller, so every instance behaves the same.
        IconButton(onClick = NavigateBackAction(navController)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
    }
}
