/*
 * Drives the office admission screens end to end under Robolectric. Each test seeds rows through
 * the app's repositories or DAOs, calls signedIn() and start(), and walks the screens by their
 * visible labels. It then waits on stored data until the expected change appears. The enquiries
 * getter and enquiry() read and write the enquiry repository directly, so setup and checks do not
 * go through the UI.
 */
package com.sollelor.juniorcollege.ui.office

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipStatus
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import kotlinx.coroutines.flow.first
import com.sollelor.juniorcollege.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdmissionsTest : AppTest() {
    /**
     * Takes the first value the enquiry flow emits on every access, so each read inside a
     * waitUntil loop sees the rows as they are now.
     */
    private val enquiries get() = runBlocking { app.enquiryRepository.observeAll().first() }

    /**
     * Returns the id that save gives back; samsRef defaults to empty for tests that never reach
     * the pipeline.
     */
    private fun enquiry(name: String, samsRef: String = ""): Long = runBlocking {
        app.enquiryRepository.save(EnquiryEntity(studentName = name, enquiryDate = "2026-05-02", samsRef = samsRef))
    }

    @Test fun anActivityIsAddedOpenedAndEdited() {
        signedIn(); start()
        open("Activities")
        tapIcon("Add activity")
        type("Title", "Annual Day")
        type("Description", "Songs and prizes")
        tap("Save")
        tap("Annual Day")
        see("Songs and prizes")
        tap("Edit")
        see("Edit activity")
        // After Edit the title field already holds "Annual Day", so the field is found by that
        // value and its whole content replaced rather than appended to.
        node(hasSetTextAction() and hasText("Annual Day")).performTextReplacement("Annual Day 2026")
        tap("Save")
        // Only one event exists, so singleOrNull stays null until the save lands and must then
        // carry the renamed title.
        ui.waitUntil(10_000) { runBlocking { app.eventRepository.observeEvents().first().singleOrNull()?.title == "Annual Day 2026" } }
    }

    @Test fun aNewEnquiryIsSavedAndOneWithoutAStudentNameRefused() {
        signedIn(); start()
        open("Admission Enquiry")
        fab()
        // Saving the empty form first checks both the refusal message and that no enquiry row was
        // written.
        tap("Save enquiry")
        see("Enter the student's name")
        assertEquals(0, enquiries.size)
        type("Student name", "Asha Nayak")
        type("Mobile", "9876500001")
        tap("Save enquiry")
        shows("Asha Nayak", substring = true)
        // single also fails if the save produced two rows with this name.
        assertEquals("9876500001", enquiries.single { it.studentName == "Asha Nayak" }.mobile)
    }

    @Test fun anEnquirysAdmissionFormOpensFromIt() {
        enquiry("Mina Das")
        signedIn(); start()
        open("Admission Enquiry")
        tap("Mina Das", substring = true)
        tap("Admission form")
        see("Save admission form")
        // updatedAt is read before saving; the wait passes only once the single enquiry carries a
        // later stamp, which shows that the admission form wrote back to the enquiry it was opened
        // from.
        val before = enquiries.single().updatedAt
        tap("Save admission form")
        see("Admission Enquiry")
        ui.waitUntil(10_000) { enquiries.single().updatedAt > before }
    }

    @Test fun thePipelineMarksTheGovtListsSelections() {
        enquiry("Mina Das", "SAMS-11"); enquiry("Ravi Kumar", "SAMS-12")
        signedIn(); start()
        open("Admission Pipeline")
        // The input mixes case and includes an unknown number. The expected message shows
        // "sams-11" matched Mina's SAMS-11 and the other number reported as SAMS99, while Ravi's
        // SAMS-12 row keeps an empty govtResult.
        type("SAMS application numbers (paste the list)", "sams-11, SAMS-99")
        tap("Mark selected")
        see("1 student(s) updated. Not found: SAMS99")
        ui.waitUntil(10_000) { enquiries.single { it.studentName == "Mina Das" }.status == "SELECTED" }
        assertEquals("", enquiries.single { it.studentName == "Ravi Kumar" }.govtResult)
    }

    @Test fun anAlumnusDestinationIsRecorded() {
        // Inserted straight through the DAO with PASSED_OUT status so the Alumni list has someone
        // to show; the returned id ties the saved destination back to this student.
        val id = runBlocking { app.database.studentDao().insert(StudentEntity(studentName = "Old Boy", admissionNo = "P-1", status = StudentStatus.PASSED_OUT)) }
        signedIn(); start()
        open("Alumni")
        tap("Old Boy", substring = true)
        type("Next course", "BSc")
        tap("Save")
        shows("→ BSc")
        ui.waitUntil(10_000) { runBlocking { app.alumniRepository.observeAll().first() }.any { it.studentId == id && it.nextCourse == "BSc" } }
    }

    @Test fun aScholarshipIsMarkedApplied() {
        // Only one student exists, so the Edit tapped on the Scholarships page is hers.
        val id = student("Mina Das", "A-2")
        signedIn(); start()
        open("Scholarships")
        tap("Edit")
        tap("Applied")
        type("Application ID", "APP-7")
        tap("Save")
        // appliedDate is never typed, so the check requires saving as Applied to fill it in.
        ui.waitUntil(10_000) { runBlocking { app.scholarshipRepository.observeAll().first() }.any {
            it.studentId == id && it.status == ScholarshipStatus.APPLIED && it.applicationNo == "APP-7" && it.appliedDate.isNotBlank() } }
    }
}
