/*
 * Opens the app's real database through getInstance, reads the table names SQLite lists in
 * sqlite_master, and checks the expected tables and the schema version.
 */
package com.sollelor.juniorcollege.data.local

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SollelorDatabaseTest {
    /** A fresh install: Room creates every entity's table at the current version and opens it. */
    @Test
    fun freshInstallCreatesAllTables() {
        val db = SollelorDatabase.getInstance(ApplicationProvider.getApplicationContext())
        val sql = db.openHelper.writableDatabase
        // Opening the writable database makes Room create the schema. The query then collects
        // every table name into a set.
        val tables = sql.query("SELECT name FROM sqlite_master WHERE type = 'table'").use { c ->
            buildSet { while (c.moveToNext()) add(c.getString(0)) }
        }
        val expected = setOf(
            "users", "academic_years", "courses", "streams", "college_classes", "batches", "sections",
            "students", "attendance", "subjects", "student_subjects", "exams", "exam_marks",
            "college_details", "audit_log", "holidays", "events", "event_photos", "notices", "staff",
            "staff_attendance", "contact_logs", "enquiries", "timetable_periods", "timetable_entries",
            "substitutions", "timetable_plan", "lesson_logs", "admission_settings", "exam_rooms",
            "student_fees", "fee_payments", "exam_records", "scholarships", "alumni", "board_results",
            "exam_schedule", "student_documents", "staff_messages", "achievements", "leave_requests",
            "staff_meetings", "staff_notices", "delete_requests", "import_history",
        )
        // containsAll rather than equality, so Room's and Android's own bookkeeping tables don't
        // fail the check. The message names any expected table that is missing.
        assertTrue("missing: ${expected - tables}", tables.containsAll(expected))
        // 46 is the version Room stamped on the file. Raising the database version means updating
        // this number.
        assertEquals(46, sql.version)
        db.close()
    }
}
