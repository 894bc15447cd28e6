/*
 * Checks the insight screens built from exam, timetable and attendance data: marks-entry tracking,
 * teacher workload, board results, the monthly parent message and the parent contacts export. Each
 * test seeds the ExamAppTest college and its students. It adds staff with teacher and timetable
 * cells with cell, then calls start. Results are read off the screen, from exported CSV or VCF
 * files, from the clipboard, or from the board-result DAO. Every cell is placed in the Second Year
 * Science class.
 */
package com.sollelor.juniorcollege.ui.exam

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import java.time.LocalDate
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsightsTest : ExamAppTest() {

    /**
     * save is passed null first and its result is not used. The new id is therefore found by name
     * in the first emission of observeAll, so names must differ within a test.
     */
    private fun teacher(name: String): Long = runBlocking {
        app.staffRepository.save(null, name, "Lecturer", "", "", "", true)
        app.staffRepository.observeAll().first().first { it.name == name }.id
    }

    /**
     * staffId holds one teacher. staffIds holds a comma-separated list of ids, as built for
     * co-teachers in teacherWorkloadCreditsEveryCoTeacher. Both default to none.
     */
    private fun cell(day: Int, period: Int, subject: String, staffId: Long? = null, staffIds: String = "") = runBlocking {
        app.database.timetableDao().upsertEntry(TimetableEntryEntity(classId = year2, streamId = science, day = day, period = period,
            subject = subject, staffId = staffId, staffIds = staffIds))
    }

    /**
     * Both students take English and Physics by default. Physics holds Ravi's 72 and Mina's mark
     * saved with the final flag true, and it counts as complete, so that flagged mark counts as
     * entered. English has no marks, giving 1 of 2 lists complete and 2 marks still to enter (0/2,
     * 2 missing). The CSV must name Mr Nayak, who teaches the English cell.
     */
    @Test fun theMarksTrackerCountsAbsentAsEnteredAndNamesTheTeacher() {
        signedIn(); college()
        val ravi = student("Ravi Das", "1"); val mina = student("Mina Sahu", "2")
        val test = exam("Test One")
        runBlocking {
            app.examModuleRepository.saveMark(ravi, test, subjectId("Physics"), 72.0, 100.0, false)
            app.examModuleRepository.saveMark(mina, test, subjectId("Physics"), 0.0, 100.0, true)
        }
        cell(1, 1, "English", teacher("Mr Nayak"))
        start()
        open("Marks Entry Tracker")
        see("1 of 2 class-subject lists complete · 2 mark(s) still to enter")
        see("Second Year Science · English")
        see("0/2 marks entered · 2 missing")
        tap("Export CSV")
        val csv = exported(".csv").readText()
        assertTrue(csv, csv.contains("Mr Nayak") && csv.contains("Physics"))
    }

    /**
     * Nayak teaches periods 1 and 2 on day 1 and co-teaches period 1 on day 2 with Rath. So Nayak
     * has 3 periods, up to 2 a day, and Rath has 1. The day 3 English cell has no teacher, which
     * gives the one unassigned slot.
     */
    @Test fun teacherWorkloadCreditsEveryCoTeacher() {
        signedIn(); college()
        // Defines periods 1 and 2, which the screen reports as 2 periods a day.
        runBlocking { listOf(1, 2).forEach { app.database.timetableDao().upsertPeriod(TimetablePeriodEntity(it)) } }
        val nayak = teacher("Mr Nayak"); val rath = teacher("Ms Rath")
        cell(1, 1, "Physics", nayak); cell(1, 2, "Physics", nayak)
        cell(2, 1, "Physics", nayak, "$nayak,$rath")
        cell(3, 1, "English")
        start()
        open("Teacher Workload")
        see("Based on 2 periods/day")
        see("1 slots have no teacher assigned.")
        see("3 periods · up to 2 a day · 1 subject(s)")
        see("1 periods · up to 1 a day · 1 subject(s)")
        see("Free periods in the week: 9")
    }

    /**
     * A total of 700 keeps Save disabled, and the saved row shows the maximum is 600. Saving 450
     * stores result PASS and the current year. 450 of 600 is 75%, and one passing student gives a
     * pass rate of 100.
     */
    @Test fun aBoardResultIsRecordedAndRanked() {
        signedIn(); college(); val ravi = student("Ravi Das", "1"); start()
        open("Board Results & Toppers")
        tap("Enter")
        type("Total", "700")
        node(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        node(hasSetTextAction() and hasText("Total")).performTextReplacement("450")
        tap("Save")
        until { runBlocking { app.database.boardResultDao().get(ravi) }?.totalMarks == 450.0 }
        val saved = runBlocking { app.database.boardResultDao().get(ravi)!! }
        assertEquals(listOf(600.0, "PASS", Calendar.getInstance().get(Calendar.YEAR).toString()), listOf(saved.maxMarks, saved.result, saved.examYear))
        see("1. Ravi Das -- 75% (PASS)")
        see("Pass: 1   Fail: 0   Pass %: 100")
    }

    /**
     * Attendance covers the month's first two days, one PRESENT and one ABSENT, so it reads 1/2
     * days (50%). The message must warn "below 75%". The Physics mark 72 of 100 reads 72%. Copy
     * puts the message on the clipboard, and Open in WhatsApp must count one sent.
     */
    @Test fun theMonthlyParentReportCarriesAttendanceAndTheLatestExam() {
        signedIn(); college()
        val ravi = student("Ravi Das", "1", phone = "9876543210")
        val test = exam("Test One")
        val month = LocalDate.now().withDayOfMonth(1)
        runBlocking {
            app.attendanceRepository.saveAttendance(listOf(AttendanceEntity(studentId = ravi, date = month.toString(), status = AttendanceStatus.PRESENT),
                AttendanceEntity(studentId = ravi, date = month.plusDays(1).toString(), status = AttendanceStatus.ABSENT)))
            app.examModuleRepository.saveMark(ravi, test, subjectId("Physics"), 72.0, 100.0, false)
        }
        start()
        open("Monthly Parent Report (WhatsApp)")
        tap("Copy")
        val text = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        listOf("*Ravi Das* (Second Year Science)", "Attendance: 1/2 days (50%)", "Test One: 72/100 (72%)", "below 75%")
            .forEach { assertTrue(text, text.contains(it)) }
        tap("Open in WhatsApp")
        see("1 student(s) · 1 sent")
    }

    /**
     * Ravi's number has a space and Mina's does not, but both must become the same +919876543210,
     * so the siblings share one card. Anu has no phone, so she is counted as having no usable
     * number. 3 students give 1 contact, and the file must hold exactly one BEGIN:VCARD.
     */
    @Test fun parentContactsMergeSiblingsIntoOneVcfCard() {
        signedIn(); college()
        student("Ravi Das", "1", phone = "98765 43210"); student("Mina Das", "2", phone = "9876543210"); student("Anu Sahu", "3")
        start()
        open("Parent Contacts (VCF)")
        see("3 student(s) → 1 contact(s)")
        see("1 student(s) have no usable mobile number.")
        tap("Export .vcf")
        val vcf = exported(".vcf").readText()
        assertTrue(vcf, vcf.contains("TEL;TYPE=CELL:+919876543210") && vcf.contains("Mina Das Parent / Sunrise Second Year Science - Ravi Das Parent"))
        assertEquals(1, Regex("BEGIN:VCARD").findAll(vcf).count())
    }
}
