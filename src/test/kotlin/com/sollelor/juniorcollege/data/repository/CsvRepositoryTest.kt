/*
 * Tests CsvRepository's student import and its column export over an in-memory database. The
 * import test writes semicolon- and comma-separated files to the cache directory and checks the
 * summary counts, the stored fields, the import history entry, the flag for updating existing
 * students and a refused date. The export test catches the output through a content Uri registered
 * with Robolectric's resolver and parses it back with readDelimitedRows.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CsvRepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(ctx, SollelorDatabase::class.java).build()
    private val repo = CsvRepository(ctx, db.studentDao(), db.masterDao(), db.importHistoryDao())
    /**
     * Writes the text to a file of that name in the cache directory and returns its file Uri;
     * reusing a name overwrites the earlier file.
     */
    private fun csv(name: String, text: String) = Uri.fromFile(File(ctx.cacheDir, name).apply { writeText(text) })

    @After fun close() = db.close()

    @Test fun import_goodRowsIn_badRowReported_existingOnlyUpdatedWhenAsked() = runBlocking {
        db.masterDao().upsertClass(ClassEntity(name = "1st Year"))
        val classId = db.masterDao().observeClasses().first().single().id
        // A1 names its class as "1st year" in other letters and gives a dd-MM-yyyy date; A2 names
        // a class that doesn't exist; the all-empty row is skipped; A3 has no class and an ISO
        // date and spells out its gender.
        val summary = repo.importFromCsv(csv("s.csv",
            "Admission No;Name;Class;Date of Birth;Gender\n" +
                "A1;Ravi;1st year;14-05-2009;M\n" +
                "A2;Sita;2nd Year;;F\n" +
                ";;;;\n" +
                "A3;Mina;;2009-01-02;Female\n"), "s.csv", false)
        // Of 3 rows counted, 2 are imported and 1 fails; the blank row is not counted, and the
        // error's row number 3 counts the header as row 1.
        assertEquals(CsvImportSummary(3, 2, 1, listOf(CsvRowError(3, "Unknown Class \"2nd Year\""))), summary)
        val ravi = db.studentDao().findByAdmissionNo("A1")!!
        assertEquals(listOf("2009-05-14", classId, Gender.MALE), listOf(ravi.dob, ravi.classId, ravi.gender))
        assertEquals(Gender.FEMALE, db.studentDao().findByAdmissionNo("A3")!!.gender)
        // The history entry stores each error as "Row n: message".
        assertEquals("Row 3: Unknown Class \"2nd Year\"", db.importHistoryDao().observeAll().first().single().errorDetails)

        // A header without spaces and comma delimiters are read as well.
        val rename = csv("r.csv", "AdmissionNo,Name\nA1,Ravi Kumar\n")
        // With the update flag false, the existing A1 counts as a failure; with it true the name
        // is updated and the class kept, since the file has no Class column.
        assertEquals(1, repo.importFromCsv(rename, "r.csv", false).failed)
        assertEquals(1, repo.importFromCsv(rename, "r.csv", true).successful)
        assertEquals(listOf("Ravi Kumar", classId), db.studentDao().findByAdmissionNo("A1")!!.let { listOf(it.studentName, it.classId) })

        // A two-digit year is no date of birth: the four-digit patterns would store year 0009.
        val shortYear = repo.importFromCsv(csv("y.csv", "Admission No;Name;Date of Birth\nA4;Raj;14/05/09\n"), "y.csv", false)
        // The file's single data row is row 2, counting the header as row 1.
        assertEquals(CsvImportSummary(1, 0, 1, listOf(CsvRowError(2, "Date of Birth \"14/05/09\" is not a date"))), shortYear)
    }

    @Test fun export_writesTheChosenColumnsInReportOrder() = runBlocking {
        db.masterDao().upsertClass(ClassEntity(name = "1st Year"))
        val classId = db.masterDao().observeClasses().first().single().id
        // Robolectric cannot open a file:// Uri for writing; the resolver hands this stream instead.
        val out = ByteArrayOutputStream()
        val uri = Uri.parse("content://test/out.csv").also { shadowOf(ctx.contentResolver).registerOutputStream(it, out) }
        // Only three columns are asked for; they come out as Roll No, Name, Class whatever the
        // set's order, the class id is written as its name, and a value holding a comma reads back
        // whole.
        repo.exportStudentsColumns(uri,
            listOf(StudentEntity(rollNo = "7", studentName = "Ravi, K", classId = classId)), setOf("classField", "name", "rollNo"))
        assertEquals(listOf(listOf("Roll No", "Name", "Class"), listOf("7", "Ravi, K", "1st Year")),
            readDelimitedRows(out.toByteArray().inputStream()).map { it.toList() })
    }
}
