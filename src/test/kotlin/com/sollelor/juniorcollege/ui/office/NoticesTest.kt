/*
 * Exercises the notice board, staff notices, staff messages and staff meetings screens. Each test
 * fills a form through the UI, then waits until the matching repository or staffCommsDao flow
 * holds a row with the typed values. The createdBy and sentBy checks expect the full name of the
 * user that the default signedIn() session records.
 */
package com.sollelor.juniorcollege.ui.office

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import com.sollelor.juniorcollege.AppTest
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticesTest : AppTest() {

    @Test fun aNewNoticeIsStoredAndListed() {
        signedIn(); start()
        open("Notice Board")
        fab()
        type("Title", "Sports day")
        type("Notice", "On Friday")
        tap("Save")
        see("Sports day")
        // Waits on the stored body and author rather than the list alone, which could show the
        // title before the row is written.
        ui.waitUntil(10_000) { runBlocking { app.noticeRepository.observeNotices().first().any { it.body == "On Friday" && it.createdBy == "Asha Rao" } } }
    }

    @Test fun aStaffNoticeIsSavedAndSentToAllStaff() {
        signedIn(); start()
        open("Staff Notices")
        fab()
        type("Subject", "Exam duty")
        type("Notice", "Report at 9")
        tap("Save")
        see("Exam duty")
        // Waits for the staff notice to be stored first, because Send to… acts on the saved row.
        ui.waitUntil(10_000) { runBlocking { app.officeRepository.observeStaffNotices().first().any { it.subject == "Exam duty" && it.body == "Report at 9" } } }
        // Sending to all staff goes out through Staff Messages; the second wait looks for a
        // message whose title is the notice's subject.
        tap("Send to…")
        tap("All staff (Staff Messages)")
        ui.waitUntil(10_000) { runBlocking { app.staffCommsDao.observeMessages().first().any { it.title == "Exam duty" } } }
    }

    @Test fun aStaffMessageIsSentToAllStaff() {
        signedIn(); start()
        open("Staff Messages")
        type("Message title", "Holiday")
        type("Message", "Closed tomorrow")
        tap("Send to all staff")
        // shows() scrolls the message list, since rows off screen are not in the semantics tree.
        shows("Closed tomorrow")
        ui.waitUntil(10_000) { runBlocking { app.staffCommsDao.observeMessages().first().any { it.title == "Holiday" && it.sentBy == "Asha Rao" } } }
    }

    @Test fun aStaffMeetingIsSavedAndItsAttendanceTaken() {
        // Two staff rows give the attendance sheet names to mark.
        staff("Ana Roy"); staff("Bina Sen")
        signedIn(); start()
        open("Staff Meetings")
        fab()
        node(hasSetTextAction() and hasText("Title")).performTextReplacement("Results review") // the field starts "Staff meeting"
        tap("Save")
        shows("Results review", substring = true)
        tap("Attendance")
        // Tapping Bina toggles her mark. absentList() must then equal exactly ["Bina Sen"], so the
        // tap records her as absent while Ana stays present.
        tap("Bina Sen")
        tap("Save")
        ui.waitUntil(10_000) { runBlocking { app.staffCommsDao.observeMeetings().first().any { it.title == "Results review" && it.absentList() == listOf("Bina Sen") } } }
    }
}
