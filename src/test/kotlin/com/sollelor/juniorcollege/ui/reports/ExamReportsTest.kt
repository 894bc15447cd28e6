/*
 * Checks the exam result sheet, the exam's own pass percent, the exam analysis and class mark
 * entry. exam() builds a Unit Test for class 1, stream 1 with a Physics subject that every seeded
 * student takes. It writes marks by position and returns the exam and subject ids that later DAO
 * queries use. pickExamClassStream() selects that exam, class and stream on a page.
 */
package com.sollelor.juniorcollege.ui.reports

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.AppTest
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.ExamMarkEntity
import com.sollelor.juniorcollege.util.TextPdfDocument
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import java.io.File
import com.sollelor.juniorcollege.data.local.entity.StudentSubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamReportsTest : AppTest() {
    /**
     * Fetched from app.database on each use.
     */
    private val dao get() = app.database.examModuleDao()

    /** Unit Test for XI Science, Physics, and students taking it (with a mark where given). */
    private fun exam(vararg students: Pair<String, String>, marks: List<Double> = emptyList()): Pair<Long, Long> = runBlocking {
        classXiScience()
        val exam = dao.addExam(ExamEntity(name = "Unit Test", classId = 1, streamId = 1))
        val physics = dao.upsertSubject(SubjectEntity(name = "Physics", stream = "SCIENCE", category = "CORE"))
        // The i-th student gets the i-th mark; students past the end of marks take Physics without
        // one, as Gita does with marks [90, 20].
        students.forEachIndexed { i, (name, roll) ->
            val id = student(name, roll)
            dao.upsertStudentSubject(StudentSubjectEntity(studentId = id, subjectId = physics))
            marks.getOrNull(i)?.let { dao.upsertMark(ExamMarkEntity(studentId = id, examId = exam, subjectId = physics, marks = it)) }
        }
        // Returns the exam id first and the Physics subject id second.
        exam to physics
    }

    private fun pickExamClassStream() {
        pick("Exam", "Unit Test — XI Science")
        pick("Class", "XI")
        pick("Stream", "Science")
    }

    @Test @Config(shadows = [TextPdfDocument::class])
    fun theResultSheetPromotesOrDetainsAndTheRankListIsWritten() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Mina scores 90, Ravi 20, and Gita has no mark.
        exam("Mina Das" to "1", "Ravi Kumar" to "2", "Gita Sahu" to "3", marks = listOf(90.0, 20.0))
        signedIn(); start()
        open("Exam Result Sheet")
        pickExamClassStream()
        see("Unit Test — XI Science", substring = true)
        // Marks are shown out of 100: 90 gives First and Promoted, 20 gives Fail and Detained, and
        // Gita's missing mark shows as Not entered.
        shows("Total 90/100  ·  90.0%  ·  First  ·  Promoted")
        shows("Total 20/100  ·  20.0%  ·  Fail  ·  Detained")
        shows("Not entered")
        tapIcon("Rank")
        tap("PDF")
        until { File(app.cacheDir, "exports").listFiles()?.isNotEmpty() == true }
        val pdf = File(app.cacheDir, "exports").listFiles()!!.single().readText()
        // Mina's index must lie in 0 until Ravi's index, so she is present in the PDF and ranked
        // above him.
        assertTrue(pdf, "Rank List — Unit Test" in pdf && pdf.indexOf("Mina Das") in 0 until pdf.indexOf("Ravi Kumar"))
    }

    @Test fun aPercentBelowTheExamsPassPercentIsAFail() {
        val (exam, _) = exam("Mina Das" to "1", marks = listOf(47.0))
        // Raising the exam's passPercent to 50 makes Mina's 47% a fail.
        runBlocking { dao.updateExam(dao.getExam(exam)!!.copy(passPercent = 50.0)) }
        signedIn(); start()
        open("Exam Result Sheet")
        pickExamClassStream()
        shows("Total 47/100  ·  47.0%  ·  Fail  ·  Detained")
    }

    @Test fun theAnalysisCountsAppearedAndPassed() {
        exam("Mina Das" to "1", "Ravi Kumar" to "2", "Gita Sahu" to "3", marks = listOf(90.0, 20.0))
        signedIn(); start()
        open("Exam Analysis")
        pick("Exam", "Unit Test")
        pick("Class", "XI")
        pick("Stream", "Science")
        // Gita has no mark, so only 2 of 3 appeared; of 90 and 20, only Mina passed.
        see("Appeared 2 of 3   Passed 1")
        see("1. Mina Das (Roll 1)", substring = true)
    }

    @Test fun marksTypedForAClassAreSaved() {
        val (exam, physics) = exam("Mina Das" to "1", "Ravi Kumar" to "2")
        signedIn(); start()
        open("Enter Class Marks")
        pick("Exam", "Unit Test — XI Science")
        pick("Subject", "Physics")
        see("2 student(s)")
        // The first Marks field gets "9O" with a letter O; saving must refuse it and store nothing
        // for the exam and subject.
        ui.onAllNodes(hasSetTextAction() and hasText("Marks"))[0].performTextInput("9O")
        tap("Save Marks")
        see("Marks must be numbers")
        assertTrue(runBlocking { dao.marksForExamSubject(exam, physics) }.isEmpty())
        // Replacing it with 90 while the second field stays blank saves one student only.
        ui.onAllNodes(hasSetTextAction() and hasText("Marks"))[0].performTextReplacement("90")
        tap("Save Marks")
        see("Saved 1 student(s)")
        val marks = runBlocking { dao.marksForExamSubject(exam, physics) }
        // A delta of 0.0 requires exactly 90.0.
        assertEquals(90.0, marks.single().marks, 0.0)
    }
}
