package com.sollelor.juniorcollege.ui.screens.backup

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.data.repository.BackupFile

/** Opens the share sheet for a backup file (Drive, mail, ...), through the app's FileProvider. */
fun shareBackup(app: Application, context: Context, backup: BackupFile) {
    val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", backup.file)
    val send = Intent(Intent.ACTION_SEND)
        .setType("application/octet-stream")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_SUBJECT, backup.file.name)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, "Send backup"))
}
