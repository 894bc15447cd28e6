/*
 * Tests the attendance reports: the daily boys-and-girls summary, the monthly report with its CSV
 * and register PDF, defaulters below 75 percent, three-day absence streaks and the holiday
 * calendar. marks() writes attendance straight through attendanceDao. thisMonth() gives two
 * students fixed percentages, so each report's numbers can be checked exactly.
 */
package com.sollelor.juniorcollege.ui.reports

import androidx.compose.ui.test.hasText
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.util.AbsenceStreaks
import com.sollelor.juniorcollege.util.TextPdfDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class AttendanceReportsTest : AppTest() {
    /**
     * Each pair is an ISO date and true for PRESENT or false for ABSENT.
     */
    private fun marks(studentId: Long, vararg days: Pair<String, Boolean>) = runBlocking {
        days.forEach { (d, present) ->
            app.database.attendanceDao().upsert(AttendanceEntity(studentId = studentId, date = d, status = if (present) AttendanceStatus.PRESENT else AttendanceStatus.ABSENT))
        }
    }

    /** Mina 2 of 4 days (50 %), Ravi 3 of 4 (75 %) in this month. */
    private fun thisMonth() {
        classXiScience()
        // Days 1 to 4 of the current month, whatever today's date is.
        val d = (1..4).map { YearMonth.now().atDay(it).toString() }
        marks(student("Mina Das", "1"), d[0] to true, d[1] to true, d[2] to false, d[3] to false)
        marks(student("Ravi Kumar", "2"), d[0] to true, d[1] to true, d[2] to true, d[3] to false)
    }

    @Test fun theDailyReportCountsBoysAndGirlsPresent() {
        classXiScience()
        val today = AbsenceStreaks.daysAgo(0)
        // Only Mina is set FEMALE. Ravi keeps the default gender and is expected among the boys,
        // absent, which gives girls 1/1, boys 0/1 and 1/2 in all.
        marks(student("Mina Das", "1") { it.copy(gender = Gender.FEMALE) }, today to true)
        marks(student("Ravi Kumar", "2"), today to false)
        signedIn(); start()
        open("Reports")
        tap("Attendance")
        tap("Daily Attendance Report")
        see("GIRLS PRESENT - 1/1"); see("BOYS PRESENT - 0/1"); see("TOTAL PRESENT XI - 1/2")
    }

    /**
     * Clears FileProvider's static root cache for this test's application and shadows the PDF
     * writer, so the register can be read as text.
     */
    @Test @Config(shadows = [TextPdfDocument::class])
    fun theMonthlyReportShowsEachStudentAndWritesCsvAndRegister() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        thisMonth()
        signedIn(); start()
        open("Monthly Attendance Report")
        // Mina is present on 2 of 4 days, which gives 2/4 and 50% on her row.
        shows("1  Mina Das"); see("2/4  50%", substring = true)
        tapIcon("CSV")
        val csv = saveAs().toString()
        // The CSV row is roll, name, class, stream, present, days and percent, with the percent
        // written as 50 rather than 50%.
        assertTrue(csv, "1,Mina Das,XI,Science,2,4,50" in csv)
        tap("Register PDF")
        // Waits until the exports folder holds a file before reading the only one.
        until { File(app.cacheDir, "exports").listFiles()?.isNotEmpty() == true }
        val pdf = File(app.cacheDir, "exports").listFiles()!!.single().readText()
        assertTrue(pdf, "MONTHLY ATTENDANCE REGISTER" in pdf && "Mina Das" in pdf)
    }

    @Test fun defaultersAreThoseBelowSeventyFivePercent() {
        thisMonth()
        signedIn(); start()
        open("Attendance Defaulters")
        // Ravi at exactly 75% is not below 75%, so only Mina is listed.
        see("1 student(s) below 75%")
        see("1  •  Mina Das")
        assertTrue(ui.onAllNodes(hasText("Ravi Kumar", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test fun aStreakOfThreeAbsencesIsListedAndAPresentDayBreaksIt() {
        classXiScience()
        // Mina is absent on three days running, up to yesterday. Ravi is absent two days and then
        // present yesterday, which ends his run short of three.
        marks(student("Mina Das", "1"), AbsenceStreaks.daysAgo(3) to false, AbsenceStreaks.daysAgo(2) to false, AbsenceStreaks.daysAgo(1) to false)
        marks(student("Ravi Kumar", "2"), AbsenceStreaks.daysAgo(3) to false, AbsenceStreaks.daysAgo(2) to false, AbsenceStreaks.daysAgo(1) to true)
        signedIn(); start()
        open("Absent 3+ Days in a Row")
        see("1  •  Mina Das")
        assertTrue(ui.onAllNodes(hasText("Ravi Kumar", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test fun aHolidayRangeIsAddedAndADayRemoved() {
        signedIn(); start()
        open("Holiday Calendar")
        // For each end of the range the picker is switched to text input and the digits typed in
        // month, day, year order; 12052026 to 12072026 gives 5 to 7 December 2026.
        for ((field, date) in listOf("From" to "12052026", "To" to "12072026")) {
            tapIcon("Pick $field")
            tapIcon("Switch to text input mode")
            type("Date", date)
            tap("OK")
        }
        type("Note (e.g. Durga Puja)", "Puja")
        tap("Add holiday")
        // The lambda re-reads the stored dates on each call, so until() sees changes.
        val holidays = { runBlocking { app.holidayRepository.observeAll().first().map { it.date } } }
        // The range is stored one row per day, three in all.
        until { holidays().sorted() == listOf("2026-12-05", "2026-12-06", "2026-12-07") }
        tapIcon("Remove")
        // Removing one day must leave the other two.
        until { holidays().size == 2 }
    }
}
