/*
 * Draws the backup controls inside a caller's Column: a row with two equal-width buttons, a help
 * text, and, only when isAdmin is true, a restore button with a warning. "Back up now" calls
 * viewModel.createBackup directly. "To cloud" calls createBackupForExport and passes it a callback
 * that hands the produced file to shareBackup together with app and context. Restore only launches
 * importLauncher, so whoever created that launcher handles the picked Uri.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp

/**
 * Body of the backup section card: back up now, send a fresh backup off the
 * phone, and (admins only, since it replaces all data) restore from a picked file.
 */
@Composable
fun ColumnScope.BackupSectionContent(
    isAdmin: Boolean,
    viewModel: BackupViewModel,
    app: SollelorApp,
    context: Context,
    importLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // Both buttons take weight(1f), so they split the width left after the 8.dp gap evenly. Top
    // alignment keeps their tops level if one label wraps.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Button(onClick = { viewModel.createBackup() }, modifier = Modifier.weight(1f)) {
            Text("Back up now")
        }
        // Sharing happens only inside the callback, with the file that createBackupForExport
        // supplies, not with an existing listed backup.
        OutlinedButton(
            onClick = { viewModel.createBackupForExport { file -> shareBackup(app, context, file) } },
            modifier = Modifier.weight(1f),
        ) { Text("To cloud") }
    }
    Text(
        "\"To cloud\" makes a fresh backup and opens the share sheet — pick OneDrive, " +
            "Google Drive or Gmail to send it off the phone. Everything also syncs to the " +
            "college's Supabase project, which is copied off-site every week.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // Non-admins get no restore control at all, not just a disabled one.
    if (isAdmin) {
        Spacer(Modifier.height(4.dp))
        OutlinedButton(
            onClick = { importLauncher.launch("*/*") },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Restore from a backup file…") }
        Text(
            "Restoring replaces ALL current data on this phone.",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
