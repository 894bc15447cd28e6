/*
 * Copies picked images into app-specific external storage and links each one to the student whose
 * admission number matches the file name. Each URI's name comes from a display-name query, or from
 * its last path segment if that query gives nothing. A file that matches no student, or whose copy
 * fails, is listed as unmatched. For a matched student, the copied file's FileProvider URI is
 * written into photoUri.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import java.io.File
import java.io.FileOutputStream

class PhotoImportRepository(
    private val context: Context,
    private val studentDao: StudentDao
) {
    suspend fun importPhotos(uris: List<Uri>): PhotoImportResult {
        var matched = 0
        val unmatched = mutableListOf<String>()
        val folder = File(context.getExternalFilesDir(null), "student_photos")
        folder.mkdirs()

        // A URI with no name is skipped without being counted as matched or listed as unmatched,
        // yet it still counts toward total.
        uris.forEach { uri ->
            val name = queryName(uri) ?: uri.lastPathSegment ?: return@forEach
            // The file name without extension is taken as the admission number.
            val admission = name.substringBeforeLast('.').trim()
            // A name such as ".jpg" yields a blank admission number, so no lookup is made and the
            // file is treated as unmatched.
            val student = if (admission.isBlank()) null else studentDao.findByAdmissionNo(admission)
            if (student == null) {
                unmatched += name
                return@forEach
            }
            // The timestamp gives each import a new file name, so importing again for the same
            // admission number never overwrites an earlier file.
            val target = File(folder, "photo_${admission}_${System.currentTimeMillis()}.jpg")
            val copied = context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
                true
            } ?: false
            // openInputStream returning null gives false here, so an unreadable URI is reported as
            // unmatched.
            if (!copied) {
                unmatched += name
                return@forEach
            }
            // getUriForFile throws unless the provider declared with this authority has paths that
            // cover the student_photos folder.
            val fileUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                target
            )
            studentDao.update(student.copy(photoUri = fileUri.toString(), updatedAt = System.currentTimeMillis()))
            matched++
        }
        return PhotoImportResult(uris.size, matched, unmatched)
    }

    /**
     * Returns null when the query yields no cursor or no rows.
     */
    fun queryName(uri: Uri): String? {
        return context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }
}
