/*
 * Lays out a padded summary with the class label in bold above a muted columns summary and an edit
 * icon at the right end. Both strings are fixed when the object is built, so changed text needs a
 * new instance.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ClassSummaryRow(private val classLabel: String, private val columnsSummary: String) :
    (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        // Summary row showing the selected class and visible columns
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text all the width left after the spacer and icon, which keeps
            // the icon in view.
            Column(modifier = Modifier.weight(1f)) {
                Text(classLabel, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
                // Capped at two lines, so a long column list does not grow the row.
                Text(columnsSummary,
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2)
            }
            Spacer(Modifier.width(8.dp))
            // The content description gives screen readers a label for the icon.
            Icon(Icons.Default.Edit, "Change class / columns", modifier = Modifier.size(18.dp))
        }
    }
}
