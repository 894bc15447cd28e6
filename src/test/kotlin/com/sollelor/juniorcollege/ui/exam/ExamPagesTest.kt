/*
 * Walks the exam pages that work on one exam, stream or room list: time table, admit cards,
 * seating plan, rooms, subjects and form fill-up. Dropdowns are set with ExamAppTest's pick. Dates
 * are set with date, which types into the calendar dialog in month-day-year form. Results are
 * checked by polling repositories with until, or by reading the newest exported PDF as text. Tests
 * that need the Second Year class, the Science stream and the default subjects call college before
 * start. The room and subject tests skip it and start with no subjects.
 */
package com.sollelor.juniorcollege.ui.exam

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.util.TextPdfDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextPdfDocument::class])
class ExamPagesTest : ExamAppTest() {

    /**
     * The three MIL subjects share one date field. Typing 03122025 must store 2025-03-12 for MIL
     * Odia, MIL Hindi and MIL Alternative English alike. Physics typed as 03142025 becomes
     * 2025-03-14, a Friday, which the PDF must name.
     */
    @Test fun theTimeTableGivesTheMilSubjectsOneDateAndPrints() {
        signedIn(); college(); val test = exam("Test One"); start()
        open("Exam Time Table")
        pick("Exam", "Test One")
        pick("Stream", "Science")
        date("MIL (Odia / Hindi / Alternative English)", "03122025")
        date("Physics", "03142025")
        tap("Save timetable")
        until {
            val dates = runBlocking { app.examModuleRepository.scheduleDates(test, null, science) }
            listOf("MIL Odia", "MIL Hindi", "MIL Alternative English").all { dates[subjectId(it)] == "2025-03-12" } &&
                dates[subjectId("Physics")] == "2025-03-14"
        }
        tap("Generate PDF")
        val pdf = exported(".pdf").readText()
        listOf("Test One", "Physics", "Friday", "MIL (Odia / Hindi / Alternative English)").forEach { assertTrue(it, pdf.contains(it)) }
    }

    /**
     * Making cards before picking an exam and stream gives a prompt. Once both are picked, the PDF
     * must list Ravi with both his subjects, even though only Physics has a scheduled date.
     */
    @Test fun admitCardsNeedAnExamAndAStreamAndListTheStudentsSubjects() {
        signedIn(); college()
        student("Ravi Das", "1", listOf("English", "Physics"))
        val test = exam("Test One")
        runBlocking { app.examModuleRepository.saveScheduleEntry(test, null, science, subjectId("Physics"), "2025-03-14") }
        start()
        open("Admit Cards")
        tap("Make admit cards (PDF)")
        see("Pick an exam and a stream first")
        pick("Exam", "Test One")
        pick("Stream", "Science")
        tap("Make admit cards (PDF)")
        val pdf = exported(".pdf").readText()
        listOf("Ravi Das", "Test One", "Physics", "English").forEach { assertTrue(it, pdf.contains(it)) }
    }

    /**
     * Generating before any students are picked gives a prompt. The new room shows 40 seats
     * although only its name was typed. Picking the Science stream picks both students, and both
     * are seated: 2 of 2.
     */
    @Test fun theSeatingPlanSeatsThePickedStudentsInTheRooms() {
        signedIn(); college()
        student("Ravi Das", "1"); student("Mina Sahu", "2")
        start()
        open("Seating Plan")
        tap("Generate Seating Plan")
        see("Pick the students sitting in this exam first.")
        tap("+ Add")
        type("Room name (e.g. Room 1)", "Hall A")
        tap("Save")
        see("Hall A - 40 seats")
        pick("Stream", "Science")
        tap("Pick")
        see("Picked 2 · Science")
        tap("Generate Seating Plan")
        see("2 of 2 seated")
        tap("Download / Print Seating Plan PDF")
        val pdf = exported(".pdf").readText()
        listOf("Hall A", "Ravi Das", "Mina Sahu").forEach { assertTrue(it, pdf.contains(it)) }
    }

    /**
     * Only rows not flagged isDeleted count here. Exactly one must remain after the edit, and it
     * must be named Hall B.
     */
    @Test fun editingARoomRenamesItRatherThanAddingAnother() {
        signedIn(); runBlocking { app.examRoomRepository.upsert("Hall A", 40) }; start()
        open("Seating Plan")
        tapIcon("Edit")
        node(hasSetTextAction() and hasText("Room name (e.g. Room 1)")).performTextReplacement("Hall B")
        tap("Save")
        see("Hall B - 40 seats")
        val live = runBlocking { app.examRoomRepository.observeAll().first() }.filter { !it.isDeleted }
        assertEquals(listOf("Hall B"), live.map { it.name })
    }

    /**
     * college is not called, so the list starts empty and new subjects go to SCIENCE. A second
     * entry of " geology", with a leading space and in lower case, is refused as a duplicate, and
     * the count stays at 1. After the rename, deleting leaves getSubjects empty.
     */
    @Test fun subjectsAreAddedOnceARenamedAndRemoved() {
        signedIn(); start()
        val subjects = { runBlocking { app.examModuleRepository.getSubjects() } }
        open("Subjects")
        tapFab()
        type("Subject name", "Geology")
        tap("Save")
        until { subjects().any { it.name == "Geology" && it.stream == "SCIENCE" } }
        tapFab()
        type("Subject name", " geology")
        tap("Save")
        see("\"geology\" already exists for SCIENCE")
        assertEquals(1, subjects().size)
        tapIcon("Edit")
        node(hasSetTextAction() and hasText("Subject name")).performTextReplacement("Geography")
        tap("Save")
        until { subjects().single().name == "Geography" }
        tapIcon("Delete")
        // Both the row's icon and the dialog's button read "Delete", so only the one inside the
        // dialog is clicked.
        node(hasText("Delete") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        until { subjects().isEmpty() }
    }

    /**
     * Both students are Second Year, so the count starts at 0 of 2. Ticking the switch beside
     * Ravi's row sets formFillupDone on his record, and the count becomes 1 of 2. Looking up
     * "Mina" then hides Ravi's row.
     */
    @Test fun formFillUpIsTickedPerSecondYearStudent() {
        signedIn(); college()
        val ravi = student("Ravi Das", "1"); student("Mina Sahu", "2")
        start()
        open("Form Fill-Up")
        see("0 of 2 +2 Second Year students done")
        // The row text is the roll number, a bullet and the name. The toggle is found as a sibling
        // of that text.
        node(isToggleable() and hasAnySibling(hasText("1  •  Ravi Das"))).performSemanticsAction(SemanticsActions.OnClick)
        until { runBlocking { app.studentRepository.getById(ravi)!!.formFillupDone } }
        see("1 of 2 +2 Second Year students done")
        type("Student Lookup", "Mina")
        until { ui.onAllNodes(hasText("1  •  Ravi Das")).fetchSemanticsNodes().isEmpty() }
        see("2  •  Mina Sahu")
    }
}
