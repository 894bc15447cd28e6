package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

/** A quick-access tile that navigates to [route]. */
data class Shortcut(
    val label: String,
    val icon: ImageVector,
    val route: String,
)
