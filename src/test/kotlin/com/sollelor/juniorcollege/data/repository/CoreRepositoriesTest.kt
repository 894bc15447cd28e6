/*
 * Tests four repositories over an in-memory Room database built before each test and closed after
 * it. StudentRepository is checked for filtering, search, duplicate checks, promotion and
 * passed-out marking; AttendanceRepository for saving and for day, range and per-student totals;
 * MasterRepository for course and stream name rules together with the MasterTombstones it is
 * given; and BoardResultRepository for its save. allowMainThreadQueries lets the DAO calls made
 * straight from a test run on the test thread. Each test seeds rows, then reads results through
 * first() on the repository flows or through its direct calls.
 */
package com.sollelor.juniorcollege.data.repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.SollelorDatabase
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.util.MasterTombstones
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreRepositoriesTest {
    /**
     * lateinit because a new database is assigned in open() before each test.
     */
    private lateinit var db: SollelorDatabase
    /**
     * A getter, so each use asks ApplicationProvider for the application context.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun open() {
        db = Room.inMemoryDatabaseBuilder(ctx, SollelorDatabase::class.java).allowMainThreadQueries().build()
    }

    @After fun close() = db.close()

    @Test fun students_filterSearchDuplicatesPromotionPassedOut() = runBlocking {
        val repo = StudentRepository(db.studentDao())
        // Today's month and day, so a date of birth in 2008 on this day matches birthdaysToday
        // whatever day the test runs.
        val today = SimpleDateFormat("MM-dd", Locale.US).format(Date())
        val a = repo.addStudent(StudentEntity(admissionNo = "A1", rollNo = "2", studentName = "Asha", classId = 1, streamId = 10, dob = "2008-$today"))
        repo.addStudent(StudentEntity(admissionNo = "A2", rollNo = "10", studentName = "Bikash", classId = 1, streamId = 10, mobileNo1 = "9876543210"))
        val c = repo.addStudent(StudentEntity(admissionNo = "A3", rollNo = "1", studentName = "Chitra", classId = 1, streamId = 20))
        // Dev is in class 2, INACTIVE and without a stream; he is later left untouched by
        // markPassedOut and counted as the one inactive student.
        repo.addStudent(StudentEntity(admissionNo = "A4", rollNo = "3", studentName = "Dev", classId = 2, status = StudentStatus.INACTIVE))
        repo.addStudent(StudentEntity(admissionNo = "A5", rollNo = "5", studentName = "Esha", classId = 1, streamId = 10, isDeleted = true))

        // roll numbers sort by number; the deleted and other-stream students are left out
        assertEquals(listOf("Asha", "Bikash"), repo.filter(1, null, null, 10, "ACTIVE").first().map { it.studentName })
        // With no stream or status filter, class 1 gives Asha, Bikash and Chitra, 3 in all, still
        // without the deleted Esha.
        assertEquals(3, repo.filter(1, null, null, null, null).first().size)
        // Search is expected to trim the query and match the name without regard to case (" bik "
        // finds Bikash), and also to match part of a mobile number.
        assertEquals(listOf("Bikash"), repo.search(" bik ").first().map { it.studentName })
        assertEquals(listOf("Bikash"), repo.search("98765").first().map { it.studentName })
        assertEquals(listOf("Asha"), repo.birthdaysToday().first().map { it.studentName })

        assertTrue(repo.isAdmissionNoTaken("A1"))
        assertTrue(repo.isAdmissionNoTaken("A5")) // in the recycle bin
        assertFalse(repo.isAdmissionNoTaken("A9"))
        // A roll number is taken only within its class and stream: "2" is held in class 1 stream
        // 10 but free in stream 20.
        assertTrue(repo.isRollNoTaken("2", 1, 10))
        assertFalse(repo.isRollNoTaken("2", 1, 20))
        assertFalse(repo.isRollNoTaken("5", 1, 10)) // only a deleted student holds it

        // Active students in class 1 are Asha, Bikash and Chitra, 3 in all; limited to stream 10
        // they are Asha and Bikash, 2, since Esha is deleted.
        assertEquals(3, repo.countActiveIn(1, null))
        assertEquals(2, repo.countActiveIn(1, 10))
        // promote(1, 10, 2, 7) moves the 2 stream-10 students of class 1 to class 2 and sets their
        // batchId to 7; Chitra in stream 20 stays in class 1.
        assertEquals(2, repo.promote(1, 10, 2, 7))
        assertEquals(2L to 7L, repo.getById(a)!!.let { it.classId to it.batchId })
        assertEquals(1L, repo.getById(c)!!.classId)
        // the inactive student of class 2 stays as is
        assertEquals(2, repo.markPassedOut(2, null))
        assertEquals(listOf("Asha", "Bikash"), repo.filterForList("PASSED_OUT", null).first().map { it.studentName })
        // Afterwards Chitra is the one active and Dev the one inactive student, and the total of 4
        // counts the two passed out but not the deleted Esha.
        assertEquals(listOf(1, 1, 4), listOf(repo.activeCount().first(), repo.inactiveCount().first(), repo.totalCount().first()))
    }

    @Test fun attendance_saveAggregatesWorkingDays() = runBlocking {
        val repo = AttendanceRepository(db.attendanceDao())
        // Builds one mark, leaving the id and remote id at their defaults.
        fun mark(s: Long, d: String, st: AttendanceStatus) = AttendanceEntity(studentId = s, date = d, status = st)
        val p = AttendanceStatus.PRESENT
        val ab = AttendanceStatus.ABSENT
        // Three days of marks: student 1 is present, absent, present; student 2 is absent, then
        // present, with no mark on the third day.
        repo.saveAttendance(listOf(mark(1, "2026-07-01", p), mark(2, "2026-07-01", ab)))
        repo.saveAttendance(listOf(mark(1, "2026-07-02", ab), mark(2, "2026-07-02", p)))
        repo.saveAttendance(listOf(mark(1, "2026-07-03", p)))
        val first = db.attendanceDao().find(2, "2026-07-01")!!
        db.attendanceDao().setRemoteId(first.id, "r-1")
        // a second save of the day replaces the mark and keeps the row and its remote id
        repo.saveAttendance(listOf(mark(2, "2026-07-01", p)))
        val again = db.attendanceDao().find(2, "2026-07-01")!!
        assertEquals(Triple(first.id, "r-1", p), Triple(again.id, again.remoteId, again.status))
        // For 2026-07-01, after the resave, both students are present: total 2, present 2, absent
        // 0.
        assertEquals(listOf(2, 2, 0), listOf(repo.observeTotalForDate("2026-07-01").first(),
            repo.observePresentForDate("2026-07-01").first(), repo.observeAbsentForDate("2026-07-01").first()))

        // The range includes both ends: 07-01 to 07-02 gives each student 2 marks; student 1 was
        // present once, student 2 twice after the resave.
        val range = repo.aggregateByStudentForRange("2026-07-01", "2026-07-02").associateBy { it.studentId }
        assertEquals(2 to 1, range.getValue(1).let { it.total to it.present })
        assertEquals(2 to 2, range.getValue(2).let { it.total to it.present })
        // The all-time aggregate adds the third day, so student 1 has 3 marks, 2 of them present.
        assertEquals(3 to 2, repo.observeAggregateByStudent().first().first { it.studentId == 1L }.let { it.total to it.present })
        // Working days are the dates with any mark up to and including the given date: 2 by 07-02,
        // 3 by the year's end.
        assertEquals(2, repo.workingDaysUpTo("2026-07-02"))
        assertEquals(3, repo.workingDaysUpTo("2026-12-31"))
        assertEquals(1, repo.presentDaysUpTo(1, "2026-07-02"))
        // History comes back newest date first.
        assertEquals(listOf("2026-07-03", "2026-07-02", "2026-07-01"), repo.observeHistoryForStudent(1).first().map { it.date })
    }

    @Test fun masters_addRulesAndTombstones() = runBlocking {
        val tombstones = MasterTombstones(ctx)
        val repo = MasterRepository(db.masterDao(), tombstones)
        // Names are trimmed and compared without regard to case, so "science" repeats " Science ";
        // a blank name is refused.
        assertTrue(repo.addCourse(" Science "))
        assertFalse(repo.addCourse("science"))
        assertFalse(repo.addCourse("  "))
        assertTrue(repo.addCourse("Arts"))
        // Courses come back in name order, so Arts comes first in the destructuring.
        val (arts, science) = repo.courses().first()
        assertEquals("Science", science.name)
        assertTrue(repo.addStream("Biology", science.id))
        assertFalse(repo.addStream("biology", science.id))
        assertTrue(repo.addStream("Biology", arts.id)) // a name need only be new within its course
        // allStreams holds both Biology streams, one under each course.
        assertEquals(2, repo.allStreams().first().size)

        // Deleting a course records its name in lowercase under "courses" in the tombstones;
        // adding the name again removes it from there.
        repo.deleteCourse(science)
        assertEquals(listOf("Arts"), repo.courses().first().map { it.name })
        assertTrue("science" in tombstones.names("courses"))
        assertTrue(repo.addCourse("Science"))
        assertFalse("science" in tombstones.names("courses"))
    }

    @Test fun boardResults_saveKeepsRemoteId() = runBlocking {
        val repo = BoardResultRepository(db.boardResultDao())
        // The second save for the same student and exam year has no remoteId, yet the single
        // stored row keeps "r-4" and takes the new marks.
        repo.save(BoardResultEntity(studentId = 4, examYear = "2026", remoteId = "r-4"))
        repo.save(BoardResultEntity(studentId = 4, examYear = "2026", totalMarks = 410.0, maxMarks = 500.0))
        val row = repo.observeAll().first().single()
        assertEquals(Triple(410.0, 500.0, "r-4"), Triple(row.totalMarks, row.maxMarks, row.remoteId))
    }
}
