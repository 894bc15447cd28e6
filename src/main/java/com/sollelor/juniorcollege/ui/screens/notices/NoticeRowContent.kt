/*
 * Renders one notice as a padded block with the title, a line of date, target and author, optional
 * body text, and a right-aligned row of Edit and Delete buttons. Edit writes into two states the
 * caller owns, `editing` and `showForm`, so the caller decides how the form opens. Delete depends
 * on `isAdmin`. Admins call the view model directly. Everyone else first opens a confirmation
 * dialog, which is kept per row.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.ui.components.AskDeleteDialog
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable
internal fun ColumnScope.NoticeRowContent(
    row: NoticeRow,
    isAdmin: Boolean,
    editing: MutableState<NoticeRow?>,
    showForm: MutableState<Boolean>,
    viewModel: NoticeBoardViewModel,
) {
    Column(Modifier.padding(14.dp)) {
        Text(
            row.notice.title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // If `FlexibleDate` gives a blank string, an em dash is shown in its place so the line
        // still begins with a value.
        val date = FlexibleDate.toDisplay(row.notice.noticeDate).ifBlank { "—" }
        val target = row.targetLabel
        // The author part carries its own leading separator. When `createdBy` is blank the line
        // reads "date · target", with no trailing dot.
        val who = if (row.notice.createdBy.isNotBlank()) "  \u00B7  ${row.notice.createdBy}" else ""
        Text(
            "$date  \u00B7  $target$who",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.outline,
        )
        if (row.notice.body.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(
                row.notice.body,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row {
            // The weighted spacer takes all the free width, which pushes the buttons to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // Edit is shown to every user. It sets the row before raising the flag, and both
            // writes happen in the same click.
            TextButton(onClick = { editing.value = row; showForm.value = true }) { Text("Edit") }
            if (isAdmin) {
                // For admins, delete runs at once by local id, with no confirmation.
                TextButton(onClick = { viewModel.delete(row.notice.id) }) { Text("Delete") }
            } else {
                // Non-admins can only file a delete request through the dialog.
                var askDelete by remember { mutableStateOf(false) }
                // The remembered flag lives in this row's composition only. It resets whenever the
                // row leaves composition.
                TextButton(onClick = { askDelete = true }) { Text("Delete") }
                if (askDelete) {
                    // The dialog gets the remote id, not the local one. Dismissing it only clears
                    // the flag.
                    AskDeleteDialog(
                        label    = "Notice: ${row.notice.title}",
                        table = "notices",
                        cloudId     = row.notice.remoteId,
                        module = "notices",
                        onDismiss        = { askDelete = false },
                    )
                }
            }
        }
    }
}
