package com.sollelor.juniorcollege.ui.screens.backup

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.repository.BackupFile

/**
 * Launches the export picker for a backup. Remembers which backup is pending
 * because the result arrives later, asynchronously.
 */
internal class ExportBackupAction(
    private val backup: BackupFile,
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingExport: MutableState<BackupFile?>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, because the picker result arrives later and only carries the
        // destination, not which backup to write.
        pendingExport.value = backup
        // The launcher input is the file name the picker suggests.
        exportLauncher.launch(backup.file.name)
    }
}
