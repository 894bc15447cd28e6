/*
 * Drives the timetable screens end to end under Robolectric, one mode per test. Each test seeds
 * staff, classes and periods straight into the database or repository, then signs in, starts the
 * app and opens a mode from the dashboard search. It acts on the UI and checks either the text on
 * screen or the stored rows. Where a stored row is checked, the test waits with until for the rows
 * read back through entries() to match, since the screen only asks for the save.
 */
package com.sollelor.juniorcollege.ui.timetable

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.ui.office.staff
import com.sollelor.juniorcollege.ui.reports.classXiScience
import com.sollelor.juniorcollege.ui.reports.pick
import com.sollelor.juniorcollege.ui.reports.student
import com.sollelor.juniorcollege.ui.reports.until
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableLogic
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The timetable's modes, each opened from the dashboard's search. */
@RunWith(RobolectricTestRunner::class)
class TimetableTest : AppTest() {
    /**
     * Looked up through app on each use, not held in a field.
     */
    private val dao get() = app.database.timetableDao()
    /**
     * Takes the first emission of the observed entries and drops rows flagged isDeleted, so a
     * cleared box counts as gone even if its row is only flagged.
     */
    private fun entries() = runBlocking { app.timetableRepository.observeEntries().first().filter { !it.isDeleted } }
    /**
     * Upserts one period directly, by default Monday (day 1), period 1, class 1, stream 1. The
     * teacher id goes both into staffId and as the text of staffIds, and no SS teachers are set
     * unless ss is given.
     */
    private fun entry(teacher: Long, classId: Long = 1, day: Int = 1, period: Int = 1, subject: String = "Physics", ss: String = "") =
        runBlocking { dao.upsertEntry(TimetableEntryEntity(classId = classId, streamId = 1, day = day, period = period, subject = subject, staffId = teacher, staffIds = "$teacher", ssIds = ss)) }

    @Test fun aPeriodSetInAClassWeekIsStoredAndShowsInTheTeachersWeek() {
        classXiScience(); val meera = staff("Meera Das")
        signedIn(); start()
        open("Class timetable")
        tap("One class")
        pick("Class", "XI"); pick("Stream", "Science")
        see("XI Science  ·  school timings")
        // The grid's first open box: Monday, period 1.
        node(hasClickAction() and hasText("")).performSemanticsAction(SemanticsActions.OnClick)
        see("XI Science · Mon P1")
        type("Subject", "Physics")
        // Meera is the only staff member, so the one toggle on the sheet puts her on the period,
        // as the later check on teachers() expects.
        node(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        tap("Save")
        until { entries().any { it.day == 1 && it.period == 1 && it.subject == "Physics" && it.teachers() == listOf(meera) } }
        tap("Teacher")
        pick("Teacher", "Meera Das")
        // The teacher's week counts the single period just saved.
        see("1 periods a week")
        see("XI Science — Physics", substring = true)
    }

    @Test fun aClearedBoxLeavesTheWeekAndATeacherInAnotherClassIsFlaggedAsAClash() {
        classXiScience(); runBlocking { app.database.masterDao().upsertClass(ClassEntity(2, "XII")) }
        val meera = staff("Meera Das")
        // Meera holds Monday P1 in XII and Monday P2 in XI, so only the XI box at P2 shows her
        // name in this grid.
        entry(meera, classId = 2); entry(meera, period = 2)
        signedIn(); start()
        open("Class timetable")
        tap("One class")
        pick("Class", "XI"); pick("Stream", "Science")
        node(hasClickAction() and hasText("Meera", substring = true)).performSemanticsAction(SemanticsActions.OnClick)
        tap("Clear")
        until { entries().none { it.classId == 1L && it.period == 2 } }
        // With P2 cleared, the first open box is again Monday P1, the slot where Meera already
        // teaches XII.
        node(hasClickAction() and hasText("")).performSemanticsAction(SemanticsActions.OnClick)
        node(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        see("Clash: Meera Das is in XII Science P1", substring = true)
    }

    /**
     * Meera is marked absent today and teaches XI in period 1; Gita teaches XII at that same slot,
     * so she is busy and Ravi is the only free choice.
     */
    @Test fun anAbsentTeachersPeriodGetsTheChosenCoverAndABusyTeacherIsNotOffered() {
        classXiScience(); runBlocking { app.database.masterDao().upsertClass(ClassEntity(2, "XII")) }
        val meera = staff("Meera Das"); val ravi = staff("Ravi Sen"); val gita = staff("Gita Roy")
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // dayOf turns today's date into a weekday number, so both periods fall on today whatever
        // day the test runs.
        entry(meera, day = TimetableLogic.dayOf(today)); entry(gita, classId = 2, day = TimetableLogic.dayOf(today))
        runBlocking { app.database.staffAttendanceDao().upsert(StaffAttendanceEntity(staffId = meera, date = today, status = StaffAttendanceStatus.ABSENT)) }
        signedIn(); start()
        open("Cover & free staff")
        see("1 teacher(s) away  ·  1 period(s) need cover  ·  1 not covered")
        tap("Choose cover")
        // The busy teacher is shown with where she is teaching.
        see("in XII Science")
        tap("Ravi Sen")
        until { runBlocking { dao.observeSubstitutions().first() }.any { it.date == today && it.originalStaffId == meera && it.substituteStaffId == ravi } }
        see("Covered by Ravi Sen")
    }

    /**
     * Meera has Monday P1 in both XI and XII, which is one clash, plus a Tuesday period where she
     * is also listed as SS.
     */
    @Test fun theLoadShowsAClashAndTheReportTheWeekTotals() {
        classXiScience(); runBlocking { app.database.masterDao().upsertClass(ClassEntity(2, "XII")) }
        val meera = staff("Meera Das")
        entry(meera); entry(meera, classId = 2)
        entry(meera, day = 2, subject = "Physics / SS", ss = "$meera")
        signedIn(); start()
        open("Teacher load")
        see("Clashes (1)")
        see("Meera Das: Mon — XI Science P1", substring = true)
        tap("Report")
        // The week counts all three periods, one of them as SS, leaving two as teaching.
        see("Week 3  ·  SS 1  ·  teaching 2")
    }

    @Test fun theAutoBuildPlacesThePlanAndSavesIt() {
        classXiScience(); student("Asha Patel", "1"); val meera = staff("Meera Das")
        // Saves a plan for class 1, stream 1 asking for three Physics periods a week with Meera.
        runBlocking { app.timetableRepository.savePlan(1, 1, 0, listOf(TimetableBuilder.Item("Physics", 3, listOf(meera)))) }
        signedIn(); start()
        open("Auto timetable (Auto build)")
        see("Saved plan · 3 periods a week")
        node(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        tap("Build timetable")
        see("Every period is placed.")
        tap("Save")
        // Every planned period must be stored, so exactly three Physics rows in class 1 with
        // Meera.
        until { entries().count { it.classId == 1L && it.subject == "Physics" && it.teachers() == listOf(meera) } == 3 }
    }
}
