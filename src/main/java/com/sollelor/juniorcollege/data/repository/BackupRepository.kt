package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One backup copy of the database file on this phone. */
data class BackupFile(val file: File, val createdAt: Long)

/**
 * Backups are copies of the database file, kept in the app's external files/backups folder (shared
 * through the app's FileProvider). A restore replaces the database file; the app reads it when it
 * next starts.
 */
class BackupRepository(
    private val context: Context,
    private val database: SollelorDatabase,
) {
    private val dir: File get() = File(context.getExternalFilesDir(null), "backups").apply { mkdirs() }
    private val dbFile: File get() = context.getDatabasePath(SollelorDatabase.DB_NAME)

    /** Newest first. */
    fun listBackups(): List<BackupFile> =
        dir.listFiles { f -> f.isFile && f.name.endsWith(".db") }.orEmpty()
            .map { BackupFile(it, it.lastModified()) }
            .sortedByDescending { it.createdAt }

    suspend fun createManualBackup(): BackupFile = withContext(Dispatchers.IO) {
        // Moves every committed page from the -wal file into the database file, so the one
        // file copied holds all the data.
        database.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val out = File(dir, "sollelor_backup_$stamp.db")
        dbFile.copyTo(out, overwrite = true)
        BackupFile(out, out.lastModified())
    }

    /** Writes [file] to the place the user picked. */
    suspend fun exportDatabase(uri: Uri, file: File) = withContext(Dispatchers.IO) {
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        Unit
    }

    /**
     * Replaces the database file with the picked backup. The open database is closed first and
     * its -wal/-shm files removed, so the next start opens the restored file alone.
     */
    suspend fun importDatabase(uri: Uri) = withContext(Dispatchers.IO) {
        val tmp = File(context.cacheDir, "restore.db")
        val read = context.contentResolver.openInputStream(uri)?.use { input ->
            tmp.outputStream().use { input.copyTo(it) }
        }
        if (read == null) return@withContext
        database.close()
        listOf("-wal", "-shm", "-journal").forEach { File(dbFile.path + it).delete() }
        tmp.copyTo(dbFile, overwrite = true)
        tmp.delete()
        Unit
    }

    fun deleteBackup(b: BackupFile) {
        b.file.delete()
    }
}
