package com.sollelor.juniorcollege.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Unless set, an item is not admin-only and has no group.
 */
data class DrawerItem(
    val label: String,
    val route: String,
    val icon: ImageVector,
    val adminOnly: Boolean = false,
    /** Section this item is listed under in the drawer. */
    val group: String? = null,
)
