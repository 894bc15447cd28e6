/*
 * Describes one dashboard statistic card: its title, displayed text value, icon, colour and filter
 * key.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class StatCardSpec(
  val title: String,
  val value: String,
  val icon: ImageVector,
  val color: Color,
  /** Filter key associated with this card. */
  val filter: String
)
