/*
 * Draws the body of one at-risk student card. A red warning icon sits beside a text column. The
 * column shows the roll number and name, then the class/stream line if it has one, then one red
 * bullet line per reason. The class is itself a composable lambda that takes a ColumnScope, so it
 * can be passed wherever such card content is expected.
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
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class AtRiskCardContent(private val row: AtRiskRow) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(8.dp))
            // Weight 1f gives the text column the width left after the 18dp icon and the 8dp
            // spacer, so long text wraps within the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = row.rollNo + "  •  " + row.name,
                    fontWeight = FontWeight.SemiBold
                )
                // A blank class/stream is skipped, so no empty line is drawn.
                if (row.classStream.isNotBlank()) {
                    Text(
                        text = row.classStream,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                }
                // An empty reasons list draws no bullet lines, and each reason gets its own
                // error-coloured line.
                row.reasons.forEach { reason ->
                    Text(
                        text = "•  $reason",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}
