/*
 * Draws one readiness row: a status icon beside the roll number and name, an optional stream line,
 * then either "Ready" or one error-coloured bullet line per issue. Whether the issue list is empty
 * picks the icon, its tint and the text below, so the three always agree. Content is an extension
 * on ColumnScope, so it can only be called inside a Column.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReadinessRowContent(private val row: ReadinessRow) {

    @Composable
    fun ColumnScope.Content() {
        // Top alignment keeps the icon level with the first text line when several issue lines
        // make the text column taller.
        Row(Modifier.padding(12.dp).fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Icon(
                imageVector = if (row.issues.isEmpty()) Icons.Default.CheckCircle else Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (row.issues.isEmpty()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(8.dp))
            // The weight gives the text column whatever width the 18dp icon and 8dp spacer leave,
            // so long text wraps instead of pushing past the row.
            Column(Modifier.weight(1f)) {
                Text(
                    "${row.rollNo}  •  ${row.name}",
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
                )
                // A blank stream, for example one holding only spaces, is skipped rather than
                // drawn as an empty line.
                if (row.classStream.isNotBlank()) {
                    Text(
                        row.classStream,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                }
                if (row.issues.isEmpty()) {
                    Text(
                        "Ready",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                } else {
                    // Issues print in list order, so two issues give two bullet lines.
                    row.issues.forEach { issue ->
                        Text(
                            "•  $issue",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
}
