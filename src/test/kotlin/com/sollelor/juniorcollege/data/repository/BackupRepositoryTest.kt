/*
 * Checks BackupRepository on the app's named database file rather than an in-memory one. A manual
 * backup is listed, a later edit is undone by importing that backup through a file Uri, and
 * deleting the backup empties the list. The import's effect is read through a second open() of the
 * same database name.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupRepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private fun open() = Room.databaseBuilder(ctx, SollelorDatabase::class.java, SollelorDatabase.DB_NAME).build()

    @Test fun backupThenRestore_bringsTheRowBack() = runBlocking {
        val db = open()
        val repo = BackupRepository(ctx, db)
        val id = db.studentDao().insert(StudentEntity(admissionNo = "A1", studentName = "Ravi"))
        val backup = repo.createManualBackup()
        assertEquals(listOf(backup), repo.listBackups())
        db.studentDao().update(db.studentDao().getById(id)!!.copy(studentName = "Changed"))

        // After the import the row is read through a newly opened database, where it shows its
        // backed-up name "Ravi" again.
        repo.importDatabase(Uri.fromFile(backup.file))
        val reopened = open()
        assertEquals("Ravi", reopened.studentDao().getById(id)?.studentName)
        reopened.close()
        repo.deleteBackup(backup)
        assertTrue(repo.listBackups().isEmpty())
    }
}
