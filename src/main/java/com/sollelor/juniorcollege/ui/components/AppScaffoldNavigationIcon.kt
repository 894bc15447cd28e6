/*
 * Draws a menu icon button that, when tapped, opens the given drawer; DrawerState.open suspends
 * while the drawer animates, so the click handler launches it in the supplied scope.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The top bar's menu button, which opens the drawer.
 */
class AppScaffoldNavigationIcon(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { scope.launch { drawerState.open() } }) {
            Icon(Icons.Default.Menu, contentDescription = "Menu")
        }
    }
}
