/*
 * Builds the content lambda for one backup card: a row with the backup file's name and formatted
 * creation time, then export and restore buttons for every user, plus a delete button only when
 * isAdmin is true. Each click handler comes from a factory call made while the row composes, so it
 * captures this backup and the collaborators passed in.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.BackupFile

/**
 * Returns a ColumnScope receiver lambda instead of emitting UI directly, so a caller's
 * Column-based card can run it as its content.
 */
@Composable
fun BackupFileCardContent(
    isAdmin: Boolean,
    backup: BackupFile,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingExport: MutableState<BackupFile?>,
    app: SollelorApp,
    context: Context,
    viewModel: BackupViewModel
): @Composable ColumnScope.() -> Unit = {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the text column all width left after the icon buttons, pushing the
        // buttons to the row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(backup.file.name, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            Text(formatTime(backup.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // exportLauncher and pendingExport are only forwarded to the export handler here and never
        // read by this composable.
        IconButton(onClick = ExportBackupAction(backup, exportLauncher, pendingExport)) {
            exportIcon()
        }
        IconButton(onClick = RestoreBackupAction(backup, app, context)) {
            restoreIcon()
        }
        // Deleting backups is only offered to admins
        if (isAdmin) {
            IconButton(onClick = DeleteBackupAction(viewModel, backup)) {
                deleteIcon()
            }
        }
    }
}
