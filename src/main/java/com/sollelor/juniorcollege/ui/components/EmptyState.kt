/*
 * Draws one muted, centred line of text across the full width with 24 dp of padding around it, and
 * is placed where a list would otherwise show nothing.
 */
package com.sollelor.juniorcollege.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** The centred note shown in place of an empty list. */
@Composable
fun EmptyState(message: String) {
    // Filling the width and centring the content keeps the note centred even inside a LazyColumn
    // item, where the Box would otherwise shrink to the text.
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(
            message,
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}
