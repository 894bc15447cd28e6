/*
 * Checks the subject rules on a Science student's Subjects page: Save stays disabled until one MIL
 * is chosen, the compulsory subject is stored without being tapped, and only two electives are
 * kept.
 */
package com.sollelor.juniorcollege.ui.students

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performSemanticsAction
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A student's subjects, assigned from the profile. */
@RunWith(RobolectricTestRunner::class)
class StudentSubjectsTest : AppTest() {
    private val exams get() = app.examModuleRepository

    @Test fun aScienceStudentNeedsOneMilTakesTheCompulsoryOnesAndOnlyTwoElectives() {
        val id = runBlocking {
            app.database.masterDao().upsertCourse(CourseEntity(1, "Higher Secondary"))
            app.database.masterDao().upsertStream(StreamEntity(1, "Science", 1))
            // Two MIL subjects, one compulsory subject and three electives, all filed under
            // SCIENCE in list order.
            listOf("Odia" to "MIL", "Hindi" to "MIL", "English" to "COMPULSORY", "Biology" to "ELECTIVE", "Chemistry" to "ELECTIVE", "Physics" to "ELECTIVE")
                .forEachIndexed { i, (name, kind) -> exams.addSubject(name, "SCIENCE", kind, i) }
            // The student belongs to stream 1, the Science stream above, and has no class.
            app.database.studentDao().insert(StudentEntity(studentName = "Ravi Kumar", admissionNo = "A-1", rollNo = "1", streamId = 1))
        }
        signedIn(); start()
        open("Students"); tap("1. Ravi Kumar")
        tap("Subjects")
        see("Electives (choose exactly two)")
        node(hasText("Save Subjects")).assertIsNotEnabled() // no MIL chosen yet
        tap("Hindi")
        // The electives' checkboxes in order: Biology, Chemistry, Physics; the third is ignored.
        for (i in 0..2) { ui.onAllNodes(isToggleable())[i].performSemanticsAction(SemanticsActions.OnClick); ui.waitForIdle() }
        tap("Save Subjects")
        // Maps stored subject ids back to names for the final check.
        val names = runBlocking { exams.getSubjects().associate { it.id to it.name } }
        // The page closes once every subject is stored.
        until { ui.onAllNodes(hasText("Assign Subjects")).fetchSemanticsNodes().isEmpty() }
        // Expected: the chosen MIL Hindi, the untapped compulsory English and the first two
        // electives; Odia and Physics must be missing.
        assertEquals(setOf("Hindi", "English", "Biology", "Chemistry"), runBlocking { exams.getStudentSubjectIds(id) }.map { names[it] }.toSet())
    }
}
