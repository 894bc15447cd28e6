/*
 * Drives a student's profile tabs and several batch pages through the Compose UI under
 * Robolectric, seeding rows straight into the Room DAOs and then checking on-screen text, stored
 * rows or the exported file. Most tests insert one student with the private student helper, and
 * openProfile then signs in, starts the app and walks from the roster to the profile before a tab
 * is tapped. Saves that finish asynchronously are awaited with until, which idles the main looper
 * between checks. Only the register test starts a cloud server, and stopCloud resets it after
 * every test.
 */
package com.sollelor.juniorcollege.ui.students

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.core.content.FileProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.CloudStandIn
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.CloudSignIn
import com.sollelor.juniorcollege.util.AuthToken
import com.sollelor.juniorcollege.util.TextPdfDocument
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A student's own pages (fees, exams, attendance, log, documents, certificates) and the office's batch pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextPdfDocument::class])
class StudentPagesTest : AppTest() {
    private val db get() = app.database

    /**
     * FileProvider keeps its per-authority path roots in a private static map that outlives a
     * test; clearing it by reflection before each test makes it rebuild them from the current
     * app's directories.
     */
    @Before fun freshFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    @Test fun aPaymentAddedOnTheFeesPageIsStored() {
        val id = student()
        openProfile(); tap("Fees")
        tap("Add payment")
        type("Bill no", "B-7"); type("Amount", "1500")
        tap("Add")
        see("Bill B-7")
        // single() fails if the add stored no payment or more than one, and the 0.0 delta demands
        // the exact amount.
        assertEquals(1500.0, runBlocking { db.feeDao().observePayments(id).first().single().amount }, 0.0)
    }

    @Test fun anExamIsAddedAndAStudentsMarksAreSavedUnderIt() {
        val id = student()
        runBlocking {
            app.examModuleRepository.addSubject("English", "SCIENCE", "COMPULSORY", 0)
            // Every stored subject, here only English, is assigned to the student before the page
            // opens.
            app.examModuleRepository.setStudentSubjects(id, app.examModuleRepository.getSubjects().map { it.id })
            app.examModuleRepository.addExam("Unit Test 1", "")
        }
        openProfile(); tap("Exams")
        tapIcon("Add exam"); type("Exam name", "Half Yearly"); tap("Add")
        // The new exam is written asynchronously, so the repository is polled rather than read
        // once.
        until { runBlocking { app.examModuleRepository.observeExams().first().any { it.name == "Half Yearly" } } }
        tap("Unit Test 1")
        type("Marks", "72")
        tap("Save Marks")
        val exam = runBlocking { app.examModuleRepository.observeExams().first().single { it.name == "Unit Test 1" } }
        // Passes only when exactly one marks row exists for the student under Unit Test 1 and it
        // holds 72.0.
        until { runBlocking { app.examModuleRepository.observeMarks(id, exam.id).first() }.singleOrNull()?.marks == 72.0 }
    }

    @Test fun attendanceHistoryCountsTheStudentsPresentDays() {
        val id = student()
        runBlocking {
            // One present day and one absent day: 1 of 2 gives the 50.0% the page must show.
            db.attendanceDao().upsertAll(listOf(AttendanceEntity(studentId = id, date = "2025-07-01", status = AttendanceStatus.PRESENT),
                AttendanceEntity(studentId = id, date = "2025-07-02", status = AttendanceStatus.ABSENT)))
        }
        openProfile(); tap("Attendance")
        see("Attendance History"); see("50.0%"); see("Absent")
    }

    @Test fun aContactLogEntryIsStoredForTheStudent() {
        val id = student()
        openProfile(); tap("Contact log")
        type("Reason", "Fees due")
        tap("Add to log")
        until { runBlocking { db.contactLogDao().observeForStudent(id).first() }.singleOrNull()?.reason == "Fees due" }
    }

    @Test fun submittedDocumentsAreSaved() {
        val id = student()
        openProfile(); tap("Documents")
        toggle("10th certificate")
        type("Document", "Marksheet")
        tap("Save")
        see("Saved")
        val row = runBlocking { db.studentDocumentsDao().observe(id).first()!! }
        // Comparing a pair checks the ticked checkbox and the typed document name in one
        // assertion.
        assertEquals(true to "Marksheet", row.tenthCertificate to row.docTaken)
    }

    /**
     * No cloud properties are set here, so the certificate is not registered, yet the exported
     * text must still carry the student's name, father's name and admission number.
     */
    @Test fun withoutTheCloudACertificateIsPrintedButNotRegistered() {
        student()
        openProfile(); tap("Certificate")
        tap("Make PDF")
        see("Bonafide certificate generated (not entered in the register — no internet)")
        assertTrue(lastExport().readText().contains("Ravi Kumar, S/o Mohan Kumar, bearing Admission No A-1"))
    }

    @Test fun aCertificateIssuedWithTheCloudIsInTheRegisterAndCanBeCancelled() {
        cloud()
        // The sign-in is asserted first, so a failed session shows up here rather than as a
        // missing register number later.
        assertTrue(runBlocking { app.syncRepository.startSession("admin", "Admin#123") } is CloudSignIn.Ok)
        student()
        openProfile(); tap("Certificate")
        tap("Make PDF")
        see("entered in the register as CERT/", substring = true)
        // Two Backs step out of the certificate page and the profile before the drawer is used.
        tapIcon("Back"); tapIcon("Back")
        drawer(null, "Dashboard")
        open("Certificate Register")
        see("Ravi Kumar (A-1)")
        tap("Cancel")
        type("Reason (required)", "Wrong name")
        tap("Cancel it")
        see("CANCELLED — Wrong name", substring = true)
    }

    @Test fun idCardsNeedAClassAndPrintItsActiveStudents() {
        // The class is read back after the upsert; single() assumes it is the only class.
        val xi = runBlocking { db.masterDao().upsertClass(ClassEntity(name = "XI")); db.masterDao().observeClasses().first().single().id }
        student(classId = xi)
        signedIn(); start()
        open("Student ID Cards")
        tap("Make ID cards")
        see("Pick a class")
        pick("Class", "XI")
        tap("Make ID cards")
        see("1 card(s) generated")
        assertTrue(lastExport().readText().contains("RAVI KUMAR"))
    }

    @Test fun csvImportStoresGoodRowsAndCountsTheBadOne() {
        val file = File(app.cacheDir, "students.csv").apply {
            // Three rows, the second with a blank name: two students should be stored and one row
            // counted as failed.
            writeText("Admission No,Name,Gender\nA1,Ravi Kumar,M\nA2,,F\nA3,Mina Das,F\n")
        }
        signedIn(); start()
        open("CSV Import")
        tap("Import")
        answer(Intent().setData(Uri.fromFile(file)))
        // The result list may need scrolling; runCatching turns a not-yet-present Failed row into
        // another wait.
        until { runCatching { ui.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Failed")) }.isSuccess }
        assertEquals(listOf("Mina Das", "Ravi Kumar"), runBlocking { db.studentDao().observeAllActive().first().map { it.studentName }.sorted() })
        // Exactly one node reading 1 sits beside the Failed label, so the failed count is 1.
        assertEquals(1, ui.onAllNodes(hasText("1") and hasAnySibling(hasText("Failed"))).fetchSemanticsNodes().size)
    }

    @Test fun passportPhotosNameTheStudentsWithNoPhotoInTheCloud() {
        val xi = runBlocking { db.masterDao().upsertClass(ClassEntity(name = "XI")); db.masterDao().observeClasses().first().single().id }
        student(classId = xi, stream = stream("Science"))
        signedIn(); start()
        open("Passport Photos")
        pick("Class", "XI"); pick("Stream", "Science")
        see("0 photo(s) ready · 1 student(s) have no photo in the cloud yet (sync first)")
    }

    @Test fun photoModeSavesTheCameraPhotoAndTakesTheStudentOffTheQueue() {
        val id = student()
        // Granted before the page opens, so the camera can be launched without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signedIn(); start()
        open("Photo Mode")
        see("Ravi Kumar", substring = true)
        tap("Open Camera & Take Photo")
        // The camera returns OK with no data intent; the student row must then get a photo path
        // containing cam_.
        answer(null)
        until { runBlocking { db.studentDao().getById(id)!!.photoUri }?.contains("cam_") == true }
    }

    // --- helpers ---

    private fun student(classId: Long? = null, stream: Long? = null): Long = runBlocking {
        // Inserts the one student these tests use and returns its row id; class and stream stay
        // null unless given, and the admission number A-1 is what the certificate check reads.
        db.studentDao().insert(StudentEntity(studentName = "Ravi Kumar", fatherName = "Mohan Kumar", admissionNo = "A-1",
            rollNo = "1", classId = classId, streamId = stream))
    }

    private fun stream(name: String): Long = runBlocking {
        db.masterDao().upsertCourse(CourseEntity(name = "Higher Secondary"))
        // Each single() assumes this is the only course and stream in the database, so the helper
        // suits one call per test.
        db.masterDao().upsertStream(StreamEntity(name = name, courseId = db.masterDao().observeCourses().first().single().id))
        db.masterDao().observeAllStreams().first().single().id
    }

    /** Signs in, starts the app and opens the (only) student's profile from the roster. */
    private fun openProfile() {
        signedIn(); start()
        // The roster row reads the roll number, a dot and then the name, so this tap depends on
        // the helper's roll 1.
        open("Students"); tap("1. Ravi Kumar")
        see("Student Profile")
    }

    private fun toggle(label: String) = clickBeside(isToggleable(), label)

    /** Answers the activity the screen started for a result (a picker, the camera) with RESULT_OK. */
    private fun answer(data: Intent?) {
        // single() requires exactly one resumed activity; its latest request for a result is
        // consumed and answered, and waitForIdle lets the screen handle the reply.
        val activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        ui.waitForIdle()
    }

    /**
     * Picks the newest file in cacheDir/exports by modification time, and throws if that folder is
     * missing or empty.
     */
    private fun lastExport(): File = File(app.cacheDir, "exports").listFiles()!!.maxBy { it.lastModified() }

    private fun cloud() {
        server = CloudStandIn()
        // The URL comes from the server just created, so the server must be built first.
        System.setProperty("sollelor.cloud.url", server!!.url)
        System.setProperty("sollelor.cloud.key", "testkey")
    }

    private var server: CloudStandIn? = null

    /**
     * Runs after every test: stop() is skipped when no server was started, and clearing the token
     * and properties keeps a cloud session from reaching the next test.
     */
    @After fun stopCloud() {
        server?.stop()
        AuthToken.clear(app)
        System.clearProperty("sollelor.cloud.url"); System.clearProperty("sollelor.cloud.key")
    }
}
