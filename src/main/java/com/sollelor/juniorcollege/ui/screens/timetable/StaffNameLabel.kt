/*
 * Shows a staff member's name in the primary colour, or an error-coloured prompt to choose someone
 * when entity is null.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.sollelor.juniorcollege.data.local.entity.StaffEntity

@Composable
internal fun RowScope.StaffNameLabel(entity: StaffEntity?) {
    val name = entity?.name ?: "Nobody free — tap to choose"
    val c = if (entity == null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
    Text(name, color = c)
}
