package com.sollelor.juniorcollege.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

// Copies a picked image into app storage (getExternalFilesDir/<subdir>/) and returns a
// FileProvider content:// Uri for the copy, or null if it can't be written.
object AppImageStore {
    fun persist(context: Context, source: Uri, subdir: String): Uri? {
        return try {
            val dir = File(context.getExternalFilesDir(null), subdir)
            dir.mkdirs()
            val dest = File(dir, "img_${System.currentTimeMillis()}_${(0..99999).random()}.jpg")
            context.contentResolver.openInputStream(source)?.use { input ->
                dest.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            // Shared through the app's FileProvider.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", dest)
        } catch (_: Exception) {
            null
        }
    }
}
