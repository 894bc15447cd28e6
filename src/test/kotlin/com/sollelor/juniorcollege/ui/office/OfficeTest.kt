/*
 * Covers day-to-day office tools: leave requests and their approval, the lesson log, student
 * achievements, invigilation duties and merit certificates. Each test seeds rows through the DAOs
 * or repositories and drives the screens by label. It then checks stored rows, a leave balance
 * computed by StaffTools, a toast or the exported PDF text. The leaves getter re-reads every leave
 * request on each access, so waits see fresh rows.
 */
package com.sollelor.juniorcollege.ui.office

import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveStatus
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.util.PdfPreviewActivity
import com.sollelor.juniorcollege.util.StaffTools
import com.sollelor.juniorcollege.util.TextPdfDocument
import com.sollelor.juniorcollege.util.TimetableLogic
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import kotlinx.coroutines.flow.first
import com.sollelor.juniorcollege.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class OfficeTest : AppTest() {
    private val leaves get() = runBlocking { app.officeRepository.observeLeaves().first() }

    @Test fun aStaffLoginsOwnLeaveCarriesHerRecordCountsOnceApprovedAndAnOverlapIsRefused() {
        val meera = staff("Meera Iyer", login = "meera")
        // Signing in as STAFF with username "meera" matches the login on Meera's staff row, so her
        // own request is filed under her id without picking a name.
        signedIn(UserRole.STAFF, username = "meera", fullName = "Meera Iyer"); start()
        drawer("Staff", "Leave Requests")
        fab()
        type("Reason", "Fever")
        tap("Apply")
        ui.waitUntil(10_000) { leaves.any { it.staffId == meera && it.reason == "Fever" && it.status == LeaveStatus.PENDING } }
        // Calling signedIn() again before restart() switches to the default session, whose full
        // name is then expected in decidedBy.
        signedIn(); restart()
        open("Leave Requests")
        tap("Approve")
        ui.waitUntil(10_000) { leaves.single().let { it.status == LeaveStatus.APPROVED && it.decidedBy == "Asha Rao" } }
        val everyone = runBlocking { app.staffRepository.observeAll().first() }
        // Recomputes balances from all staff and leaves, with an empty set and the
        // parseLeave(null) defaults, as of today. Meera's single approved request must give clUsed
        // 1.
        assertEquals(1, StaffTools.leaveBalances(everyone, leaves, emptySet(), StaffTools.parseLeave(null), LocalDate.now().toString())
            .single { it.staff.id == meera }.clUsed)
        // Applying again for Meera with the form's unchanged dates overlaps the approved request,
        // so a refusal toast is expected and the count stays at one.
        fab()
        pick("Staff", "Meera Iyer")
        tap("Apply")
        ui.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "A leave request already covers some of these dates" }
        assertEquals(1, leaves.size)
    }

    @Test fun theLessonTaughtIsLoggedAndCounted() {
        // Today's weekday at period 2, with classId and streamId 0, is meant to put Physics in
        // today's lesson log.
        runBlocking { app.database.timetableDao().upsertEntry(TimetableEntryEntity(classId = 0, streamId = 0,
            day = TimetableLogic.dayOf(LocalDate.now().toString()), period = 2, subject = "Physics")) }
        signedIn(); start()
        open("Lesson Log")
        tap("Physics", substring = true)
        type("Topic taught", "Optics")
        tap("Save")
        see("Optics")
        ui.waitUntil(10_000) { runBlocking { app.officeRepository.observeLessons().first().any { it.topic == "Optics" && it.period == 2 } } }
        // Coverage must count the one lesson just saved.
        tap("Coverage")
        see("1 lesson(s)", substring = true)
    }

    @Test fun anAchievementIsAddedForTheStudentWhoseProfileOpenedIt() {
        val mina = student("Mina Das", "A-2")
        signedIn(); start()
        // Opening Achievements from Mina's profile must carry her id into the new record, which
        // the final wait checks via studentId.
        open("Students"); tap("1. Mina Das")
        tap("Achievements")
        see("Achievements — Mina Das")
        tap("Add achievement")
        type("Achievement", "Chess 1st")
        tap("Save")
        see("Chess 1st")
        ui.waitUntil(10_000) { runBlocking { app.officeRepository.observeAchievements().first().any { it.studentId == mina && it.title == "Chess 1st" } } }
    }

    @Test fun invigilationDutiesSkipStaffOnApprovedLeave() {
        // Carl's approved leave runs from 9 to 11 March and spans the only exam date, 10 March.
        // With room R1 the sitting goes to Ana and Bina, and Carl's duty count shows 0.
        staff("Ana Roy"); staff("Bina Sen"); val carl = staff("Carl Dey")
        runBlocking {
            val exam = app.database.examModuleDao().upsertExam(ExamEntity(name = "Half Yearly"))
            app.database.examModuleDao().upsertSchedule(ExamScheduleEntity(examId = exam, streamId = 1, subjectId = 1, examDate = "2026-03-10"))
            app.officeRepository.saveLeave(LeaveRequestEntity(staffId = carl, staffName = "Carl Dey", fromDate = "2026-03-09",
                toDate = "2026-03-11", status = LeaveStatus.APPROVED))
        }
        signedIn(); start()
        open("Invigilation Duties")
        pick("Exam", "Half Yearly")
        type("Rooms, comma-separated (blank = all exam rooms)", "R1")
        shows("10-Mar-2026 · sitting 1 · R1")
        shows("Ana Roy, Bina Sen")
        shows("Carl Dey: 0")
    }

    /**
     * FileProvider keeps its resolved path roots in a static map that outlives one test's
     * application; clearing it makes exports resolve against this test's cache dir. With
     * TextPdfDocument as a shadow, the PDF can be read back as text.
     */
    @Test @Config(shadows = [TextPdfDocument::class])
    fun meritCertificatesAreMadeForTheWinnersTyped() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        signedIn(); start()
        open("Merit Certificates")
        type("Event (e.g. Annual Sports Meet)", "Sports Meet")
        tap("+ Add a winner")
        type("Name", "Mina Das")
        tap("Make certificates (PDF)")
        // peekNextStartedActivity looks at the latest started intent without consuming it; the
        // wait ends once the PDF preview activity was launched.
        ui.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity()?.component?.className == PdfPreviewActivity::class.java.name }
        // single() fails unless exactly one file was exported.
        val pdf = File(app.cacheDir, "exports").listFiles()!!.single().readText()
        assertTrue(pdf, "CERTIFICATE OF MERIT" in pdf && "Mina Das" in pdf && "Sports Meet" in pdf)
    }
}
