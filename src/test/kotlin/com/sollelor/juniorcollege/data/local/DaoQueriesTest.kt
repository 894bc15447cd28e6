/*
 * Checks DAO queries against a small set of rows inserted in each test. The covered areas are
 * student filters and promotion, attendance totals, fee sums, exam mark lines and totals, and
 * timetable lookups. Every test builds its own rows through the DAOs and then reads them back.
 * Soft-deleted, passed-out or superseded rows are planted on purpose, so each query's exclusions
 * are exercised as well as its matches.
 */
package com.sollelor.juniorcollege.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus.ABSENT
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus.PRESENT
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The DAO queries the jobs rest on, each checked against rows inserted here. */
@RunWith(RobolectricTestRunner::class)
class DaoQueriesTest {
    /**
     * An in-memory database per test instance, so rows never carry over between tests. Main-thread
     * queries are allowed because non-suspending DAO calls are made straight from the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), SollelorDatabase::class.java)
        .allowMainThreadQueries().build()
    private val students = db.studentDao()

    @After fun close() = db.close()

    /**
     * Inserts one student and returns what insert returns, which the tests use as the row id.
     * streamId defaults to 1, and classId may be null.
     */
    private fun student(name: String, roll: String, classId: Long?, streamId: Long? = 1, gender: Gender = Gender.MALE,
                        status: StudentStatus = StudentStatus.ACTIVE) = runBlocking {
        students.insert(StudentEntity(studentName = name, rollNo = roll, classId = classId, streamId = streamId,
            gender = gender, status = status))
    }

    /**
     * Class 1 holds Asha (roll 10), Bikash (roll 2), Dipti (passed out) and Eshan (soft-deleted),
     * and class 2 holds Chandan.
     */
    @Test
    fun studentsByFilterStatusAndSearch() = runBlocking {
        val a = student("Asha", "10", 1, gender = Gender.FEMALE)
        val b = student("Bikash", "2", 1)
        student("Chandan", "1", 2)
        student("Dipti", "3", 1, status = StudentStatus.PASSED_OUT)
        val gone = student("Eshan", "4", 1)
        students.softDelete(gone, 1L)

        // Roll numbers sort by number; status and the deleted row filter out.
        assertEquals(listOf(b, a), students.filter(1, null, null, null, "ACTIVE").first().map { it.id })
        assertEquals(listOf("Dipti"), students.filter(null, null, null, null, "PASSED_OUT").first().map { it.studentName })
        // Four rows remain once the soft-deleted Eshan is dropped; the passed-out Dipti still
        // counts.
        assertEquals(4, students.observeCount().first())
        assertEquals(1, students.observeActiveCountByGender("FEMALE").first())
        assertEquals(listOf(a), students.search("asha").first().map { it.id })
        // Bikash has roll "2" in class 1, stream 1. With null as the last argument, no row
        // matches, so null is not a wildcard there.
        assertEquals(1, students.countRollNo("2", 1, 1))
        assertEquals(0, students.countRollNo("2", 1, null))

        // Two rows move: Asha and Bikash. Dipti is passed out and Eshan deleted, so they stay
        // behind. Class 2 then counts three active students, Chandan among them.
        assertEquals(2, students.promote(1, 1, 2, null, 5L))
        assertEquals(3, students.countActiveIn(2, null))
        // All three active students in class 2 become PASSED_OUT, and Asha is checked as one of
        // them.
        assertEquals(3, students.markPassedOut(2, null, 6L))
        assertEquals(StudentStatus.PASSED_OUT, students.getById(a)!!.status)
    }

    @Test
    fun attendanceAggregatesByStudentAndByDate() = runBlocking {
        val a = student("Asha", "1", 1, gender = Gender.FEMALE)
        val b = student("Bikash", "2", 1)
        student("Chandan", "3", 2)
        val att = db.attendanceDao()
        att.upsertAll(listOf(
            AttendanceEntity(studentId = a, date = "2026-03-01", status = PRESENT),
            AttendanceEntity(studentId = b, date = "2026-03-01", status = ABSENT),
            AttendanceEntity(studentId = a, date = "2026-03-02", status = ABSENT),
        ))
        // A second mark for the same student and day replaces the first.
        att.upsert(AttendanceEntity(studentId = a, date = "2026-03-02", status = PRESENT))

        // After the replacement, Asha has 2 present of 2 marked days and Bikash 0 of 1. Chandan
        // has no marks and is not listed.
        val agg = att.observeAggregateByStudent().first().associate { it.studentId to (it.present to it.total) }
        assertEquals(mapOf(a to (2 to 2), b to (0 to 1)), agg)
        // From 2026-03-02 on, only Asha's replaced mark is in range, and it is present.
        assertEquals(listOf(a to 1), att.aggregateByStudentForRange("2026-03-02", "2026-03-31").map { it.studentId to it.present })
        // On 2026-03-01 there are two marks: Asha present and Bikash absent.
        assertEquals(listOf(2, 1, 1), listOf(att.observeTotalForDate("2026-03-01").first(),
            att.observePresentForDate("2026-03-01").first(), att.observeAbsentForDate("2026-03-01").first()))
        // There are three marks but only two dates, so working days count distinct marked dates.
        assertEquals(2, att.workingDaysUpTo("2026-03-02"))
        assertEquals(1, att.presentDaysUpTo(a, "2026-03-01"))
        // Only Bikash in class 1 is absent on 2026-03-01.
        assertEquals(listOf(b), students.studentsByAttendanceStatus("2026-03-01", "ABSENT", 1, null).first().map { it.id })

        // One cell per active student; the unmarked one counts as not marked.
        val cells = students.attendanceReportRows("2026-03-01").sortedBy { it.gender + it.classId }
        assertEquals(listOf(Triple("FEMALE", 1, 1), Triple("MALE", 0, 1), Triple("MALE", 0, 0)),
            cells.map { Triple(it.gender, it.present, it.marked) })
    }

    @Test
    fun feePaidTotalsAndCollection() = runBlocking {
        // Asha pays 1500.5 + 500.0 = 2000.5. Bikash's only payment is soft-deleted, so he is
        // missing from the totals.
        val a = student("Asha", "1", 1)
        val b = student("Bikash", "2", 1)
        val fees = db.feeDao()
        fees.addPayment(FeePaymentEntity(studentId = a, billNo = "B1", date = "2026-04-01", amount = 1500.5))
        fees.addPayment(FeePaymentEntity(studentId = a, billNo = "B2", date = "2026-04-03", amount = 500.0))
        val deleted = fees.addPayment(FeePaymentEntity(studentId = b, billNo = "B3", date = "2026-04-02", amount = 900.0))
        fees.softDeletePayment(deleted)

        assertEquals(mapOf(a to 2000.5), fees.observePaidTotals().first().associate { it.studentId to it.paid })
        // A student with no live payment totals 0.0, not null.
        assertEquals(0.0, fees.observePaidTotal(b).first(), 0.0)
        // Only B1 qualifies: B2 (2026-04-03) falls after the range and B3 is deleted. The
        // 2026-04-01 start shows the lower bound is inclusive.
        assertEquals(listOf("B1" to "Asha"), fees.collectionInRange("2026-04-01", "2026-04-02").map { it.billNo to it.studentName })
    }

    @Test
    fun examMarkLinesProgressAndLatestTotals() = runBlocking {
        // Physics carries sortOrder 2 and English 1. Both exams are locked: Unit (2025-12-01)
        // comes before Term 1 (2026-01-10). Bikash has an absent English mark and is then
        // soft-deleted.
        val a = student("Asha", "1", 1)
        val b = student("Bikash", "2", 1)
        val ex = db.examModuleDao()
        val phy = ex.upsertSubject(SubjectEntity(name = "Physics", stream = "SCIENCE", category = "COMPULSORY", sortOrder = 2))
        val eng = ex.upsertSubject(SubjectEntity(name = "English", stream = "SCIENCE", category = "COMPULSORY", sortOrder = 1))
        val term = ex.addExam(ExamEntity(name = "Term 1", examDate = "2026-01-10", locked = true))
        val old = ex.addExam(ExamEntity(name = "Unit", examDate = "2025-12-01", locked = true))
        ex.upsertMark(ExamMarkEntity(studentId = a, examId = term, subjectId = phy, marks = 40.0, maxMarks = 50.0))
        ex.upsertMark(ExamMarkEntity(studentId = a, examId = term, subjectId = eng, marks = 30.0, maxMarks = 50.0))
        ex.upsertMark(ExamMarkEntity(studentId = b, examId = term, subjectId = eng, isAbsent = true))
        ex.upsertMark(ExamMarkEntity(studentId = a, examId = old, subjectId = eng, marks = 9.0, maxMarks = 10.0))
        students.softDelete(b, 1L)

        // Both sides are sorted by subject, so the query's own order does not matter. Bikash's
        // absent line is not among the lines.
        assertEquals(listOf("Physics" to 40.0, "English" to 30.0).sortedBy { it.first },
            ex.getExamMarkLines(term).map { it.subjectName to it.marks }.sortedBy { it.first })
        // Lines come per exam and subject. distinct() leaves the exams in date order, Unit before
        // Term 1.
        assertEquals(listOf("Unit", "Term 1"), ex.progressLines(a).map { it.examName }.distinct())
        // subjectOrder carries the subject's sortOrder, 2 for Physics.
        assertEquals(2, ex.progressLines(a).first { it.subjectName == "Physics" }.subjectOrder)
        // Only the latest locked exam counts.
        assertEquals(listOf(Triple(a, 70.0, 100.0)), ex.observeLatestExamTotals().first()
            .filter { it.studentId == a }.map { Triple(it.studentId, it.obtained, it.maxMarks) })
        assertEquals(40.0, ex.findMark(a, term, phy)!!.marks, 0.0)
        assertEquals(setOf(phy, eng), ex.observeMarks(a, term).first().map { it.subjectId }.toSet())
    }

    @Test
    fun timetableEntriesOfAClassSection() = runBlocking {
        val tt = db.timetableDao()
        // findEntry takes class, stream, section, day, period in that order. Period 2 exists only
        // for stream 2, so the lookup in stream 1 is null.
        tt.upsertEntry(TimetableEntryEntity(classId = 1, streamId = 1, sectionId = 1, day = 1, period = 1, subject = "Physics"))
        // The same slot in another section is a separate cell.
        tt.upsertEntry(TimetableEntryEntity(classId = 1, streamId = 1, sectionId = 2, day = 1, period = 1, subject = "English"))
        tt.upsertEntry(TimetableEntryEntity(classId = 1, streamId = 2, sectionId = 1, day = 1, period = 2, subject = "Accounts"))

        assertEquals(listOf("Physics"), tt.entriesOfGroup(1, 1, 1).map { it.subject })
        assertEquals("English", tt.findEntry(1, 1, 2, 1, 1)!!.subject)
        assertNull(tt.findEntry(1, 1, 1, 1, 2))
        assertEquals(3, tt.observeEntries().first().size)
    }
}
