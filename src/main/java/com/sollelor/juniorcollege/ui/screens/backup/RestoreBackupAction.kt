package com.sollelor.juniorcollege.ui.screens.backup

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.BackupFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Puts one of this phone's backups back in place of the database. Runs on the application scope,
 * so leaving the screen does not cut the copy short; the app reads the restored file when it
 * next starts.
 */
internal class RestoreBackupAction(
    private val backup: BackupFile,
    private val app: SollelorApp,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        app.applicationScope.launch {
            app.backupRepository.importDatabase(Uri.fromFile(backup.file))
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Restored ${backup.file.name}. Restart the app for changes to take effect.",
                    Toast.LENGTH_LONG).show()
            }
        }
    }
}
