/*
 * Exercises the roster with its filters, the add and edit forms, the recycle bin, daily attendance
 * marking, the dashboard's absent list and search. Each test seeds students through the DAO and
 * then asserts on both screen text and stored rows.
 */
package com.sollelor.juniorcollege.ui.students

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Student records, attendance and search, reached as the office reaches them. */
@RunWith(RobolectricTestRunner::class)
class StudentsTest : AppTest() {
    private val db get() = app.database
    /**
     * Recomputed on every read from the current date in the default time zone, in the yyyy-MM-dd
     * form that attendance rows are stored and queried with.
     */
    private val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @Test fun theRosterFollowsItsFilterArgumentChipsAndClassAndOpensAProfile() {
        val xi = cls("XI"); val xii = cls("XII")
        student("Ravi Kumar", "A-1", xi); student("Mina Das", "A-2", xii)
        // Inactive, so this student is hidden under the Active chip and shown under All.
        student("Gopal Sahu", "A-3", xi, StudentStatus.INACTIVE)
        signedIn(); start()
        tap("Active")
        see("2 student(s)"); see("Ravi Kumar"); see("Mina Das"); absent("Gopal Sahu")
        pick("Class", "XI")
        see("1 student(s)"); absent("Mina Das")
        tap("All")
        // All drops the status filter but keeps class XI, so the count is 2, with the inactive XI
        // student now listed.
        see("2 student(s)"); see("Gopal Sahu")
        tap("Ravi Kumar")
        see("Student Profile")
    }

    @Test fun aNewStudentNeedsANameAndAFreeAdmissionNumber() {
        student("Ravi Kumar", "A-1")
        signedIn(); start()
        open("Students")
        tapIcon("Add student")
        tap("Save")
        see("Enter the student's name")
        type("Student Name", "Mina Das"); type("Admission No", "A-1")
        tap("Save")
        see("Admission number A-1 already exists")
        // The duplicate admission number must not have inserted a row.
        assertEquals(1, runBlocking { db.studentDao().observeCount().first() })
        // Typing appends to the field, so it now reads A-15, which is free, and the save goes
        // through.
        type("Admission No", "5")
        tap("Save")
        see("Student Profile")
        assertEquals("Mina Das", runBlocking { db.studentDao().findByAdmissionNo("A-15")!!.studentName })
    }

    @Test fun anEditKeepsItsOwnAdmissionNumberAndUpdatesTheRecord() {
        val id = student("Ravi Kumar", "A-1")
        signedIn(); start()
        open("Students"); tap("Ravi Kumar")
        tapIcon("Edit")
        // The form opens with the record's own admission number, which must not count as a
        // duplicate of itself.
        see("Edit Student"); see("A-1")
        type("Father Name", "Mohan Kumar")
        tap("Save")
        until { runBlocking { db.studentDao().getById(id)!!.fatherName } == "Mohan Kumar" }
        assertEquals(1, runBlocking { db.studentDao().observeCount().first() })
    }

    @Test fun aDeletedStudentGoesToTheRecycleBinToBeRestoredOrDeletedForGood() {
        val ravi = student("Ravi Kumar", "A-1")
        val mina = student("Mina Das", "A-2", deleted = true)
        signedIn(); start()
        drawer("Admin", "Recycle Bin")
        tap("Restore")
        until { runBlocking { !db.studentDao().getById(mina)!!.isDeleted } }
        drawer("Students", "Students")
        tap("Ravi Kumar")
        tapIcon("More"); tap("Delete student"); tap("Delete")
        // Deleting from the profile only sets isDeleted; the row stays until it is removed from
        // the bin.
        until { runBlocking { db.studentDao().getById(ravi)!!.isDeleted } }
        drawer("Admin", "Recycle Bin")
        tap("Delete")
        tap("Delete for good")
        // Deleting for good removes the row itself.
        until { runBlocking { db.studentDao().getById(ravi) } == null }
    }

    @Test fun aDaysMarksAreSavedForTheActiveStudentsOfTheClass() {
        val xi = cls("XI")
        val ravi = student("Ravi Kumar", "A-1", xi, roll = "1"); val mina = student("Mina Das", "A-2", xi, roll = "2")
        student("Gopal Sahu", "A-3", xi, StudentStatus.INACTIVE)
        signedIn(); start()
        tap("Mark")
        pick("Class", "XI")
        // Both active students start as present; the inactive one is not listed.
        see("2 present · 0 absent")
        // Taps the A button on the second student's row to mark that student absent.
        clickBeside(hasText("A") and hasClickAction(), "2. Mina Das")
        tap("Save Attendance (2 students)")
        see("1 present · 1 absent · saved")
        val rows = runBlocking { db.attendanceDao().observeForDate(today).first() }.associate { it.studentId to it.status }
        // Map equality also proves that no row was saved for the inactive student.
        assertEquals(mapOf(ravi to AttendanceStatus.PRESENT, mina to AttendanceStatus.ABSENT), rows)
    }

    @Test fun theDashboardsAbsentListShowsOnlyThatDaysAbsentees() {
        val ravi = student("Ravi Kumar", "A-1", mobile = "9876500001"); val mina = student("Mina Das", "A-2", mobile = "9876500002")
        runBlocking {
            db.attendanceDao().upsertAll(listOf(AttendanceEntity(studentId = ravi, date = today, status = AttendanceStatus.PRESENT),
                AttendanceEntity(studentId = mina, date = today, status = AttendanceStatus.ABSENT)))
        }
        signedIn(); start()
        tap("Absent list")
        // Only the student marked absent today is listed.
        see("Mina Das"); see("1 student(s)"); absent("Ravi Kumar")
    }

    @Test fun searchFindsAStudentByNameOrByAPhoneWrittenWithItsCountryCode() {
        student("Ravi Kumar", "A-1", mobile = "9876543210"); student("Mina Das", "A-2")
        signedIn(); start()
        tap("Find a student")
        // The country code and the spaces must be ignored, so the number matches the stored ten
        // digits.
        type("Search students or pages", "+91 98765 43210")
        see("Ravi Kumar"); absent("Mina Das")
        tapIcon("Back")
        tap("Find a student")
        type("Search students or pages", "mina")
        tap("Mina Das")
        see("Student Profile")
    }

    // --- helpers ---

    private fun cls(name: String): Long = runBlocking {
        // The class is read back by name because its id is generated on insert.
        db.masterDao().upsertClass(ClassEntity(name = name))
        db.masterDao().observeClasses().first().single { it.name == name }.id
    }

    /**
     * The defaults give an active, undeleted student with no class, roll or mobile number; the
     * function returns the inserted row id.
     */
    private fun student(
        name: String, admissionNo: String, classId: Long? = null, status: StudentStatus = StudentStatus.ACTIVE,
        roll: String = "", mobile: String = "", deleted: Boolean = false,
    ): Long = runBlocking {
        db.studentDao().insert(StudentEntity(studentName = name, admissionNo = admissionNo, classId = classId, status = status,
            rollNo = roll, mobileNo1 = mobile, isDeleted = deleted))
    }

    private fun absent(text: String) = assertEquals(0, ui.onAllNodes(hasText(text)).fetchSemanticsNodes().size)
}
