/*
 * A composable lambda object that draws a back-arrow icon button; tapping it pops the current
 * destination off the supplied navigation back stack.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class BackButtonContent(
    private val navController: NavController,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The "Back" string is the icon's content description, read out by accessibility services
        // rather than drawn.
        IconButton(
            onClick = { navController.popBackStack() },
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") },
        )
    }
}
