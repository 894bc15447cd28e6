package com.sollelor.juniorcollege.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One menu entry. Unless set, an item is not admin-only and has no group. The route is used both
 * for navigation and for Modules.allowedRoute, so it must be the string the nav graph registers.
 */
data class DrawerItem(
    val label: String,
    val route: String,
    val icon: ImageVector,
    val adminOnly: Boolean = false,
    /** Section this item is listed under in the drawer; null = standalone top-level item. */
    val group: String? = null,
)
