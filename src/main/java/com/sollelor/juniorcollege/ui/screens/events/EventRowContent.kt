/*
 * Renders one event as a padded, full-width row. On the left is a text column with the title, an
 * optional formatted date and an optional two-line description. On the right, a photo icon sits
 * above the row's photo count. It only reads the EventRow's event fields and photoCount, and
 * stores or changes nothing.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.FlexibleDate

/**
 * Declared on ColumnScope, so it can only be called from inside a Column-scoped content block.
 */
@Composable
fun ColumnScope.EventRowContent(row: EventRow){
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this column whatever width is left after the spacer and badge, so long
        // titles wrap instead of pushing the count off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = row.event.title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // An empty or whitespace-only date skips the line entirely, so FlexibleDate.toDisplay
            // only ever receives non-blank input.
            if (row.event.eventDate.isNotBlank()) {
                Text(
                    text = FlexibleDate.toDisplay(row.event.eventDate),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A blank description leaves no empty gap, and a long one is cut at two lines.
            if (row.event.description.isNotBlank()) {
                Text(
                    text = row.event.description,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A null contentDescription treats the icon as decorative for accessibility, and the
            // count text beside it carries the information.
            Icon(Icons.Default.PhotoLibrary,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Text(
                text = row.photoCount.toString(),
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
