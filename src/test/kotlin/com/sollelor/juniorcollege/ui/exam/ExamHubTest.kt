/*
 * Exercises the Exam Section hub over the small college that ExamAppTest builds. It covers exam
 * create, edit and delete, then the attendance-sheet, practical-batch and report-card exports.
 * Each test seeds data through college, student and exam before start, then works the UI. It
 * checks results in one of two ways. Either it polls the repositories with until, which idles the
 * main looper so view-model work can finish, or it waits in exported for the newest file of an
 * extension and reads it. PDFs are read back as text and split into pages on a form feed followed
 * by a newline.
 */
package com.sollelor.juniorcollege.ui.exam

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.util.TextPdfDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextPdfDocument::class])
class ExamHubTest : ExamAppTest() {

    /**
     * Takes the first emission of observeExams. Saves land after the click returns, so callers
     * poll it inside until.
     */
    private fun exams() = runBlocking { app.examModuleRepository.observeExams().first() }

    /**
     * The name is typed with spaces around it and must be stored trimmed as "Half Yearly", with
     * max marks 100.0 and no class. Delete only flags the row: getAllExamsForSync still returns
     * the single row, now with isDeleted set.
     */
    @Test fun anExamIsCreatedEditedAndDeleted() {
        signedIn(); college(); start()
        open("Exam Section")
        tapFab()
        node(hasText("Save") and hasClickAction()).assertIsNotEnabled()
        type("Exam name", " Half Yearly ")
        tap("Save")
        until { exams().any { it.name == "Half Yearly" && it.maxMarks == 100.0 && it.classId == null } }
        see("Half Yearly")
        tap("Edit")
        node(hasSetTextAction() and hasText("Exam name")).performTextReplacement("Annual")
        tap("Save")
        until { exams().single().name == "Annual" }
        tap("Delete")
        // Once the dialog is open, two nodes read "Delete". hasAnyAncestor(isDialog()) picks the
        // dialog's confirm button.
        node(hasText("Delete") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        until { runBlocking { app.database.examModuleDao().getAllExamsForSync() }.single().isDeleted }
        see("No exams yet", substring = true)
    }

    /**
     * Ravi takes English and Physics, and Mina takes English and Biology. So the Biology page must
     * hold Mina only, and Ravi appears on exactly two pages, English and Physics. The Commerce
     * Test exam has no Commerce students, so its sheets give the no-students message.
     */
    @Test fun attendanceSheetsListEachSubjectsTakersAsPdfAndExcel() {
        signedIn(); college()
        student("Ravi Das", "1", listOf("English", "Physics"))
        student("Mina Sahu", "2", listOf("English", "Biology"))
        exam("Test One")
        runBlocking {
            app.examModuleRepository.createExam("Commerce Test", "2025-03-11", 100.0, year2, null,
                app.masterRepository.allStreams().first().first { it.name == "Commerce" }.id, 33.0, 0.0)
        }
        start()
        open("Exam Section")
        tap("Attendance sheets")
        tap("Excel")
        val xlsx = xlsxText(exported(".xlsx"))
        listOf("Ravi Das", "Mina Sahu", "Physics", "Biology", "English").forEach { assertTrue(it, xlsx.contains(it)) }
        tap("Attendance sheets")
        tap("PDF")
        // single fails unless exactly one page mentions Biology.
        val pages = exported(".pdf").readText().split("\u000C\n")
        val biology = pages.single { it.contains("Biology") }
        assertTrue(biology.contains("Mina Sahu") && !biology.contains("Ravi Das"))
        assertEquals(2, pages.count { it.contains("Ravi Das") })
        // An exam whose stream has no students makes no sheet.
        ui.onAllNodes(hasText("Attendance sheets") and hasClickAction())[1].performSemanticsAction(SemanticsActions.OnClick)
        tap("PDF")
        see("No students take a subject in this exam's class / stream")
    }

    /**
     * All 33 students take English and Physics. Physics must split into B1 and B2 with no B3:
     * batches of at most 32 give 32 and 1. English must get no batch label at all.
     */
    @Test fun practicalBatchesSplitAStreamsPracticalStudentsIntoBatchesOf32() {
        signedIn(); college()
        (1..33).forEach { student("Student $it", it.toString().padStart(2, '0'), listOf("English", "Physics")) }
        start()
        open("Exam Section")
        tap("Practical Batches")
        tap("Excel")
        val xlsx = xlsxText(exported(".xlsx"))
        assertTrue(xlsx.contains("Physics B1") && xlsx.contains("Physics B2"))
        assertFalse(xlsx.contains("Physics B3") || xlsx.contains("English B1"))
    }

    /**
     * The only student has one Physics mark, 72 out of 100. The PDF text must hold his name in
     * capitals, the exam name, "Physics" with "72/100" on the next line, and a rank of 1 / 1,
     * since one student ranks first of one.
     */
    @Test fun fullYearReportCardsShowEachStudentsMarks() {
        signedIn(); college()
        val ravi = student("Ravi Das", "1")
        val test = exam("Test One")
        runBlocking { app.examModuleRepository.saveMark(ravi, test, subjectId("Physics"), 72.0, 100.0, false) }
        start()
        open("Exam Section")
        tap("Full-Year Report Cards")
        // Inside this class, pick resolves to ExamAppTest's member, which taps the layer node that
        // follows the field.
        pick("Class", "Second Year")
        pick("Stream", "Science")
        tap("Make report cards")
        val pdf = exported(".pdf").readText()
        listOf("RAVI DAS", "Test One", "Physics\n72/100", "Rank in class\n1 / 1").forEach { assertTrue(pdf, pdf.contains(it)) }
    }
}
