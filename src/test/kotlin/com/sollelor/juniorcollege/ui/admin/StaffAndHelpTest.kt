/*
 * Drives the staff and help screens under Robolectric and checks what they show and what they
 * store or share. Each test calls signedIn first. It then seeds rows straight through the DAOs
 * with staff and mark, and only then calls start, so the first screen opens over that data. After
 * working the UI through the shared helpers, it reads results back through the DAOs or
 * repositories. It also reads the intent from the last chooser the app started, or the unzipped
 * docx or xlsx behind a shared Uri. The Before hook clears FileProvider's cache so that sharedFile
 * finds files under this test's app folders.
 */
package com.sollelor.juniorcollege.ui.admin

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staff screens, the day's reports and the help pages, as an administrator. */
@RunWith(RobolectricTestRunner::class)
class StaffAndHelpTest : AppTest() {

    /**
     * Uses the same yyyy-MM-dd form as the explicit dates given to mark. Locale.US keeps the
     * digits ASCII whatever the device locale is. It is the default date for mark, so default
     * marks count in today's and this month's screens.
     */
    private val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /** FileProvider keeps each authority's folders in a static cache; this test's app needs a fresh one. */
    @Before fun freshFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Inserts one row through the DAO and returns the Long that insert gives back.
     * staffAttendanceSavesTheDaysMarks compares that value with the saved row's staffId.
     * Designation, phone and active have defaults, so most calls pass only a name.
     */
    private fun staff(name: String, designation: String = "Lecturer", phone: String = "", active: Boolean = true): Long =
        runBlocking { app.database.staffDao().insert(StaffEntity(name = name, designation = designation, phone = phone, isActive = active)) }

    /**
     * Upserts one attendance row for a staff id and a date. late is stored apart from status, so a
     * PRESENT row can also count towards Late.
     */
    private fun mark(staffId: Long, status: StaffAttendanceStatus, date: String = today, late: Boolean = false) =
        runBlocking { app.database.staffAttendanceDao().upsert(StaffAttendanceEntity(staffId = staffId, date = date, status = status, late = late)) }

    /** The entries of the zip (docx, xlsx) behind [uri], as text. */
    private fun unzip(uri: Uri): Map<String, String> = ZipInputStream(sharedFile(uri).inputStream()).use { z ->
        generateSequence { z.nextEntry }.associate { it.name to z.readBytes().decodeToString() }
    }

    /**
     * Save must stay disabled while the name is empty. After saving, the list shows the name.
     * single fails unless the DAO holds exactly one row, and that row must carry the three typed
     * fields in order.
     */
    @Test fun staffDirectoryAddsAMemberOnlyWithAName() {
        signedIn()
        start()
        drawer("Staff", "Staff Directory")
        tapIcon("Add staff")
        node(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        type("Full name", "Meera Das")
        type("Designation", "Lecturer")
        type("Phone", "9437012345")
        tap("Save")
        see("Meera Das")
        val s = runBlocking { app.database.staffDao().observeAll().first() }.single()
        assertEquals(listOf("Meera Das", "Lecturer", "9437012345"), listOf(s.name, s.designation, s.phone))
    }

    /**
     * At first no marks exist for the day. Tapping Absent changes the only member's mark, and the
     * Save label carries the count of staff, 1. The test then expects exactly one saved row, with
     * Meera's id and ABSENT.
     */
    @Test fun staffAttendanceSavesTheDaysMarks() {
        signedIn()
        val meera = staff("Meera Das")
        start()
        drawer("Staff", "Staff Attendance")
        see("Not saved for this day yet")
        tap("Absent")
        tap("Save Attendance (1 staff)")
        see("1 saved for this day")
        val saved = runBlocking { app.database.staffAttendanceDao().getAllForSync() }.single()
        assertEquals(meera, saved.staffId)
        assertEquals(StaffAttendanceStatus.ABSENT, saved.status)
    }

    /**
     * Two seeded days give the counts Present 1, Absent 1, Leave 0, Late 1. The first day is
     * PRESENT with late set, and the second is ABSENT. So late adds to Late without taking the day
     * out of Present.
     */
    @Test fun theAttendanceHistoryCountsEachStatus() {
        signedIn()
        val meera = staff("Meera Das")
        mark(meera, StaffAttendanceStatus.PRESENT, "2026-01-05", late = true)
        mark(meera, StaffAttendanceStatus.ABSENT, "2026-01-06")
        start()
        drawer("Staff", "Staff Directory")
        tap("Open")
        see("Present 1   Absent 1   Leave 0   Late 1")
        see("Absent")
    }

    /**
     * The one PRESENT mark is for today, so it falls in the current month and the report reads
     * Present 1 · Absent 0. The leave settings are read back from the timetable repository's
     * setting under the key staff:leave. Its stored text must contain the 15 typed for CL days.
     */
    @Test fun staffReportsCountTheMonthAndStoreLeaveSettings() {
        signedIn()
        mark(staff("Meera Das"), StaffAttendanceStatus.PRESENT)
        start()
        drawer("Staff", "Staff Reports")
        see("Present 1 · Absent 0", substring = true)
        tap("Settings")
        retype("CL days", "15")
        tap("Save leave settings")
        see("Leave settings saved")
        assertTrue(runBlocking { app.timetableRepository.observeSetting("staff:leave").first() }.contains("15"))
    }

    /**
     * Picks the member, chooses Word, and takes the Uri from the chooser's EXTRA_STREAM. The file
     * behind that Uri is opened as a zip, and its word/document.xml must contain the member's
     * name.
     */
    @Test fun aStaffLetterIsMadeAsAWordFileAndShared() {
        signedIn()
        staff("Meera Das")
        start()
        drawer("Staff", "Staff Letters")
        pick("Staff member", "Meera Das")
        tap("Word")
        tap("Make & share experience letter")
        // getParcelableExtra with only a key is deprecated in newer Android APIs in favour of the
        // typed overload, so the warning is suppressed here.
        @Suppress("DEPRECATION")
        val uri = shared().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(unzip(uri).getValue("word/document.xml").contains("Meera Das"))
    }

    /**
     * Only the college details are seeded, and the morning report must show the college name. The
     * shared file must be an xlsx, so its zip holds at least one entry under xl/worksheets/.
     */
    @Test fun startMyDayBuildsTheMorningReportAndSharesItAsASheet() {
        signedIn()
        runBlocking { app.database.masterDao().upsertCollegeDetails(CollegeDetailsEntity(name = "Riverside Junior College")) }
        start()
        tap("Start my day")
        see("Riverside Junior College")
        tap("Share sheet")
        @Suppress("DEPRECATION")
        val uri = shared().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(unzip(uri).keys.any { it.startsWith("xl/worksheets/") })
    }

    /**
     * Shared as text rather than as a file: the intent carries EXTRA_TEXT. That text must name
     * both the college and the member marked absent today. The whole text is the assertion
     * message, so a failure prints it.
     */
    @Test fun todaysSummaryCountsTheStaffAndIsSentAsText() {
        signedIn()
        runBlocking { app.database.masterDao().upsertCollegeDetails(CollegeDetailsEntity(name = "Riverside Junior College")) }
        mark(staff("Meera Das"), StaffAttendanceStatus.ABSENT)
        start()
        tap("Today's summary")
        see("Riverside Junior College", substring = true)
        tap("Send")
        val text = shared().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Riverside Junior College") && text.contains("Meera Das"))
    }

    /**
     * Typing a section heading finds it. retype then replaces the query with one that matches
     * nothing, and the empty result quotes the query back.
     */
    @Test fun theManualFindsASectionAndSaysWhenNothingMatches() {
        signedIn()
        start()
        open("Full manual (README)")
        type("Find in the manual", "Who sees what")
        see("Who sees what")
        retype("Find in the manual", "zzqx")
        see("Nothing matches \"zzqx\"")
    }

    /**
     * A phrase from inside a topic opens its numbered steps. A query with no match gives a message
     * that quotes it.
     */
    @Test fun theUserGuideSearchOpensTheMatchingSteps() {
        signedIn()
        start()
        drawer("Settings & Help", "User Guide")
        type("Search the guide", "temporary password the administrator")
        see("1. Type the username and the temporary password the administrator sent you.")
        retype("Search the guide", "qqzz")
        see("No topic matches \"qqzz\"")
    }

    /**
     * Two members are seeded and one is inactive. Only the active one is listed, and the inactive
     * name must have no node anywhere. Typing "driver" in lower case must still find the member
     * whose post is Driver.
     */
    @Test fun importantContactsListActiveStaffByPostAndFind() {
        signedIn()
        staff("Gopal Naik", "Driver", "9437000001")
        staff("Old Warden", "Warden", "9437000002", active = false)
        start()
        drawer("Settings & Help", "Important Contacts")
        see("Emergency")
        seeInList("Gopal Naik")
        // Counts nodes instead of calling see, so the absence is checked at once rather than
        // waited for.
        assertEquals(0, ui.onAllNodes(hasText("Old Warden")).fetchSemanticsNodes().size)
        seeInList("Find (name, post, number)")
        type("Find (name, post, number)", "driver")
        // The Emergency entry disappearing shows that the typed filter has been applied. Only then
        // is the list scrolled again to look for Gopal.
        ui.waitUntil(5_000) { ui.onAllNodes(hasText("Emergency")).fetchSemanticsNodes().isEmpty() }
        seeInList("Gopal Naik")
    }
}
