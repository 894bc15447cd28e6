/*
 * Renders one contact log entry as a padded column: a header row with the channel label, the
 * displayed contact date and a delete button, then any non-blank reason, note and author lines,
 * then a follow-up status row when a follow-up date is set. Deleting and completing follow-ups go
 * through the passed ContactLogViewModel, while the delete-confirmation flag lives only in this
 * composable. The caller supplies todayIso, which the follow-up date is compared against.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.ContactChannel
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable
internal fun ColumnScope.ContactLogEntry(entry: ContactLogEntity, viewModel: ContactLogViewModel, todayIso: String) {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title all leftover width, so the delete button stays at the
            // right edge of the row.
            Text(
                "${ContactChannel.label(entry.channel)}  •  ${FlexibleDate.toDisplay(entry.contactDate)}",
                Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold
            )
            val realAdmin = LocalIsAdmin.current
            // Remembered for as long as this entry stays in the composition, so the dialog flag
            // resets when the entry leaves the screen; only the non-admin branch sets it.
            var askDelete by remember { mutableStateOf(false) }
            // Admins delete directly; others file a delete request.
            IconButton(onClick = {
                if (realAdmin) viewModel.delete(entry) else askDelete = true
            }) {
                Icon(Icons.Filled.Delete, "Delete entry")
            }
            // The dismiss lambda is the only place that clears askDelete, so the dialog stays
            // shown until that callback runs.
            if (askDelete) AskDeleteDialog(
                "Contact log: ${ContactChannel.label(entry.channel)} ${FlexibleDate.toDisplay(entry.contactDate)}",
                "contact_logs", entry.uid, "students", { askDelete = false }
            )
        }
        // A blank reason, note or author is skipped entirely rather than shown as an empty line.
        if (entry.reason.isNotBlank()) Text(entry.reason, style = MaterialTheme.typography.bodyMedium)
        if (entry.note.isNotBlank()) {
            Text(entry.note, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        }
        if (entry.createdBy.isNotBlank()) {
            Text(
                "by ${entry.createdBy}",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall
            )
        }
        if (entry.followUpDate.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This is a plain string comparison, which follows date order only when both
                // values share the same zero-padded year-month-day layout; a follow-up dated today
                // is not overdue, since equal strings are not less.
                val overdue = !entry.followUpDone && entry.followUpDate < todayIso
                // In this order, a done entry always reads as done, and an open one reads as
                // either overdue or upcoming.
                val label = when {
                    entry.followUpDone -> "Follow-up done"
                    overdue -> "Follow-up overdue — ${FlexibleDate.toDisplay(entry.followUpDate)}"
                    else -> "Follow up on ${FlexibleDate.toDisplay(entry.followUpDate)}"
                }
                Text(
                    label, Modifier.weight(1f),
                    color = if (overdue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
                // The button is hidden once the follow-up is done, so this row offers no way to
                // reopen a completed follow-up.
                if (!entry.followUpDone) {
                    // Only followUpDone changes; the follow-up date stays as it was.
                    TextButton(onClick = { viewModel.markDone(entry) }) { Text("Done") }
                }
            }
        }
    }
}
