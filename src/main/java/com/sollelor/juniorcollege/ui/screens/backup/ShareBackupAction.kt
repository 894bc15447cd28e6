/*
 * Binds one backup, the app and a context into a no-argument function; invoking it passes all
 * three to shareBackup.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import android.content.Context
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.BackupFile

/** Shares a backup file off the phone. */
internal class ShareBackupAction(
    private val backup: BackupFile,
    private val app: SollelorApp,
    private val context: Context,
) : () -> Unit {
    override fun invoke() = shareBackup(app, context, backup)
}
