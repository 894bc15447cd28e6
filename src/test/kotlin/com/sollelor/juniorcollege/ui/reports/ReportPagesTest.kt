/*
 * Drives the remaining report pages: the reports hub and its statistics drill-down, data quality,
 * the duplicate finder, parent follow-ups, fees, at-risk students, form fill-up, board exam
 * readiness, certificates, Batch in a Box and the annual report. Private helpers seed fees and a
 * second-year class, count text matches, read the exported file and tap a switch by its row. Most
 * tests seed through the DAOs, open a page, check its headline and then its CSV or PDF.
 */
package com.sollelor.juniorcollege.ui.reports

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.AppTest
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ContactChannel
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.data.local.entity.StudentFeeEntity
import com.sollelor.juniorcollege.util.AbsenceStreaks
import com.sollelor.juniorcollege.util.TextPdfDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReportPagesTest : AppTest() {
    /**
     * Runs before every test. FileProvider keeps resolved path roots in a static map that outlives
     * one test's application, so clearing it makes exported files resolve against this test's
     * cache dir.
     */
    @Before fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Counts nodes whose text contains the given text anywhere, so a result of 0 shows a name is
     * absent from the page.
     */
    private fun count(text: String) = ui.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    /** The file a share-PDF action left in the cache's exports folder. */
    private fun exported(): String {
        until { File(app.cacheDir, "exports").listFiles()?.isNotEmpty() == true }
        // single() fails if more than one file was exported during the test.
        return File(app.cacheDir, "exports").listFiles()!!.single().readText()
    }

    /** Clicks the clickable node beside (on the same line as) the text [text]. */
    private fun tapBeside(text: String) {
        // Takes the vertical middle of the label. For example, a label at y 100 with height 40
        // gives 120, and a switch spanning 110 to 150 on the same row then matches.
        val line = node(hasText(text)).fetchSemanticsNode().let { it.positionInRoot.y + it.size.height / 2 }
        node(hasClickAction() and SemanticsMatcher("beside $text") { line in it.positionInRoot.y..it.positionInRoot.y + it.size.height })
            .performSemanticsAction(SemanticsActions.OnClick)
        ui.waitForIdle()
    }

    @Test fun theHubOpensAGroupAndAStatisticsCellListsItsStudents() {
        classXiScience()
        // Two girls and one boy in XI, so XI's girls cell reads 2.
        student("Mina Das", "1") { it.copy(gender = Gender.FEMALE) }
        student("Gita Sahu", "2") { it.copy(gender = Gender.FEMALE) }
        student("Ravi Kumar", "3")
        signedIn(); start()
        open("Reports")
        tap("Students")
        see("Class-wise — Boys / Girls")
        // The first clickable "2" is XI's Girls cell of the gender table.
        ui.onAllNodes(hasText("2") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        see("XI — Girls"); see("2 student(s)")
        see("Mina Das"); see("Gita Sahu")
        // Ravi is a boy, so he must not appear in the girls list.
        assertEquals(0, count("Ravi Kumar"))
    }

    @Test fun aStatisticsCellKeepsAPlusSignAndSpacesInItsTitle() {
        classXiScience()
        // Upserting class 1 renames it to a name with a plus sign and spaces; the drill-down title
        // must show that name unchanged.
        runBlocking { app.database.masterDao().upsertClass(ClassEntity(1, "XI Sci+Com")) }
        student("Mina Das", "1") { it.copy(gender = Gender.FEMALE) }
        student("Gita Sahu", "2") { it.copy(gender = Gender.FEMALE) }
        student("Ravi Kumar", "3")
        signedIn(); start()
        open("Reports")
        tap("Students")
        ui.onAllNodes(hasText("2") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        see("XI Sci+Com — Girls"); see("2 student(s)")
    }

    @Test fun aRecordsCardLeadsToMissingDetailsWhichListsAStudentWithoutAFather() {
        classXiScience()
        student("Mina Das", "1")
        // Only Ravi has a father's name, so the count is 1 and tapping its row lists Mina.
        student("Ravi Kumar", "2") { it.copy(fatherName = "Hari Kumar") }
        signedIn(); start()
        open("Reports")
        tap("Records")
        tap("Missing Details")
        see("Data Quality")
        see("No father's name — 1")
        tapBeside("No father's name — 1")
        see("• 1  Mina Das  (XI Science)")
    }

    @Test fun studentsWithTheSameNameAndFatherAreGrouped() {
        classXiScience()
        student("Mina Das", "1") { it.copy(fatherName = "Hari Das") }
        // This name differs from Mina's only by case, a doubled space and a trailing dot, and it
        // has the same father, so it is expected in one group with roll 1. Roll 3 shares the name
        // but not the father and stays out.
        student("mina  das.", "2") { it.copy(fatherName = "Hari Das") }
        student("Mina Das", "3") { it.copy(fatherName = "Gopal Das") }
        signedIn(); start()
        open("Duplicate Finder")
        see("1 possible duplicate group(s)")
        see("Group 1 • parent mobile not given")
        see("Roll 2 • Class XI-MALE")
        assertEquals(0, count("Roll 3 •"))
    }

    @Test fun anOverdueFollowUpIsListedAndMarkedDone() {
        classXiScience()
        val mina = student("Mina Das", "1")
        runBlocking {
            // Contacted five days ago with a follow-up due yesterday, so the follow-up is open and
            // overdue.
            app.contactLogRepository.save(ContactLogEntity(studentId = mina, contactDate = AbsenceStreaks.daysAgo(5),
                channel = ContactChannel.CALL, reason = "Fees", followUpDate = AbsenceStreaks.daysAgo(1)))
        }
        signedIn(); start()
        open("Parent Follow-ups")
        see("1 open follow-up(s), 1 due today or overdue")
        see("1  •  Mina Das"); see("Overdue since", substring = true); see("Fees")
        tap("Mark done")
        // Mark done must close it in the repository, leaving no open follow-ups, before the empty
        // message is checked.
        until { runBlocking { app.contactLogRepository.observeOpenFollowUps().first().isEmpty() } }
        see("Nothing to follow up.")
    }

    /** Mina owes 10,000 and paid 4,000 today; Ravi owes 5,000 and paid it all last year. */
    private fun fees() = runBlocking {
        classXiScience()
        val dao = app.database.feeDao()
        val mina = student("Mina Das", "1")
        val ravi = student("Ravi Kumar", "2")
        dao.upsertFee(StudentFeeEntity(mina, totalCourseFee = 10000.0))
        dao.upsertFee(StudentFeeEntity(ravi, totalCourseFee = 5000.0))
        dao.addPayment(FeePaymentEntity(studentId = mina, billNo = "B1", date = AbsenceStreaks.daysAgo(0), amount = 4000.0))
        dao.addPayment(FeePaymentEntity(studentId = ravi, billNo = "B2", date = AbsenceStreaks.daysAgo(400), amount = 5000.0))
    }

    @Test fun feesDefaultersAreThoseWithABalance() {
        fees()
        signedIn(); start()
        open("Fees Defaulters")
        // 10,000 − 4,000 leaves Mina 6,000 due; Ravi has paid his 5,000 in full, so he has no
        // balance.
        see("₹6,000 pending from 1 student(s)")
        see("1  Mina Das")
        assertEquals(0, count("Ravi Kumar"))
    }

    @Test fun feeCollectionTotalsThePeriodAndWritesCsv() {
        fees()
        signedIn(); start()
        open("Fee Collection")
        // With the page's default period, Show is expected to take today's B1 but not Ravi's
        // payment from 400 days ago: 4,000 from one receipt.
        tap("Show")
        see("₹4,000"); see("1 students · 1 receipts", substring = true)
        tapIcon("CSV")
        val csv = saveAs().toString()
        assertTrue(csv, "B1,1,Mina Das,4000.0" in csv && "B2" !in csv && "TOTAL,,,,4000.0," in csv)
    }

    @Test @Config(shadows = [TextPdfDocument::class])
    fun atRiskStudentsAreWrittenToCsvAndPdf() {
        classXiScience()
        // d runs from yesterday back to four days ago; the marks lambda makes the first `present`
        // days PRESENT and the rest ABSENT.
        val d = (1..4).map { AbsenceStreaks.daysAgo(it) }
        val marks = { id: Long, present: Int ->
            d.forEachIndexed { i, day -> runBlocking { app.database.attendanceDao().upsert(AttendanceEntity(studentId = id, date = day,
                status = if (i < present) AttendanceStatus.PRESENT else AttendanceStatus.ABSENT)) } }
        }
        // Mina is present 1 of 4 days (25%) and Ravi 4 of 4. No exam is seeded, so only attendance
        // can put Mina at risk.
        marks(student("Mina Das", "1"), 1)
        marks(student("Ravi Kumar", "2"), 4)
        signedIn(); start()
        open("At-Risk Students")
        see("1 student(s) below 75% attendance or below 33% in the latest exam")
        see("•  Attendance 25%")
        tap("Export CSV")
        val csv = saveAs().toString()
        // The CSV quotes every field; Ravi must not appear at all.
        assertTrue(csv, "\"1\",\"Mina Das\",\"XI Science\",\"Attendance 25%\"" in csv && "Ravi" !in csv)
        tap("Share PDF")
        val pdf = exported()
        assertTrue(pdf, "AT-RISK STUDENTS" in pdf && "Mina Das" in pdf && "Ravi" !in pdf)
    }

    /** Class "Second Year" (id 2): Mina with her form filled, Ravi without; Gita stays in XI. */
    private fun secondYear(): Pair<Long, Long> = runBlocking {
        classXiScience()
        app.database.masterDao().upsertClass(ClassEntity(2, "Second Year"))
        student("Gita Sahu", "3")
        // Returns Mina's and Ravi's ids as a pair; Gita keeps the class given by classXiScience().
        student("Mina Das", "1") { it.copy(classId = 2, formFillupDone = true, boardRollNumber = "R1", barcodeNumber = "B1", registrationNumber = "G1") } to
            student("Ravi Kumar", "2") { it.copy(classId = 2) }
    }

    @Test fun formFillUpStatusListsSecondYearAndExportsThePending() {
        secondYear()
        signedIn(); start()
        open("Form Fill-Up Status")
        // Gita is not in Second Year, so the count covers Mina and Ravi only.
        see("1 of 2 +2 Second Year students have NOT completed the board-exam form fill-up")
        see("1  •  Mina Das"); see("Form fill-up done")
        assertEquals(0, count("Gita Sahu"))
        // Turning on the pending filter hides Mina. The CSV then holds only Ravi's row, ending in
        // No for form fill-up.
        tapBeside("Show only pending")
        ui.waitUntil(5_000) { count("Mina Das") == 0 }
        tap("Export CSV")
        val csv = saveAs().toString()
        assertTrue(csv, "\"2\",\"A2\",\"Ravi Kumar\",\"\",\"No\"" in csv && "Mina" !in csv)
    }

    @Test @Config(shadows = [TextPdfDocument::class])
    fun boardExamReadinessNamesEachGapAndSharesIt() {
        val (mina, _) = secondYear()
        runBlocking {
            // Nine true flags mark every document as held. Together with her filled form details
            // and a present mark yesterday, Mina is expected to show no gap.
            app.database.studentDocumentsDao().upsert(StudentDocumentsEntity(mina, true, true, true, true, true, true, true, true, true))
            app.database.attendanceDao().upsert(AttendanceEntity(studentId = mina, date = AbsenceStreaks.daysAgo(1), status = AttendanceStatus.PRESENT))
        }
        signedIn(); start()
        open("Board Exam Readiness")
        see("1 of 2 +2 Second Year students have at least one gap before the board exam")
        see("Form fill-up pending • Barcode Number missing • Registration No. missing • AHSE Roll No. missing • Documents incomplete")
        // The page starts filtered to students with a gap, so Mina is hidden until the switch is
        // turned.
        assertEquals(0, count("Mina Das"))
        tap("Share")
        val pdf = exported()
        assertTrue(pdf, "BOARD EXAM READINESS" in pdf && "Ravi Kumar" in pdf && "Form fill-up pending" in pdf && "Mina" !in pdf)
        tapBeside("Show only students with a gap")
        see("Mina Das (Second Year Science)"); see("Looks complete")
    }

    @Test fun theCertificateReportExportsOnlyTheDeficient() {
        classXiScience()
        val mina = student("Mina Das", "1")
        val ravi = student("Ravi Kumar", "2")
        runBlocking {
            app.database.studentDocumentsDao().upsert(StudentDocumentsEntity(mina, true, true, true, true, true, true, true, true, true))
            // Ravi holds only the tenth certificate, so he is deficient; his CSV row reads Yes for
            // it and No for the next document column.
            app.database.studentDocumentsDao().upsert(StudentDocumentsEntity(ravi, tenthCertificate = true))
        }
        signedIn(); start()
        open("Certificate Report")
        shows("1  •  Mina Das"); shows("2  •  Ravi Kumar")
        tapBeside("Show only deficient")
        tap("Export CSV")
        val csv = saveAs().toString()
        assertTrue(csv, "\"Ravi Kumar\",\"Yes\",\"No\"" in csv && "Mina" !in csv)
    }

    @Test fun batchInABoxSummarisesAClass() {
        classXiScience()
        val mina = student("Mina Das", "1") { it.copy(gender = Gender.FEMALE) }
        student("Ravi Kumar", "2")
        runBlocking { app.database.attendanceDao().upsert(AttendanceEntity(studentId = mina, date = AbsenceStreaks.daysAgo(0), status = AttendanceStatus.PRESENT)) }
        signedIn(); start()
        open("Batch in a Box")
        see("Pick a class above.")
        pick("Class", "XI")
        // Mina is FEMALE and Ravi keeps the default, giving 1 boy and 1 girl; only Mina has a mark
        // today, so 1 present of 1.
        see("2 on the rolls — 1 boys, 1 girls")
        see("Today: 1 present of 1")
        tap("▸ Roll call (2 students)")
        see("1.  Mina Das"); see("2.  Ravi Kumar")
    }

    @Test @Config(shadows = [TextPdfDocument::class])
    fun theAnnualReportIsWritten() {
        classXiScience()
        student("Mina Das", "1") { it.copy(gender = Gender.FEMALE) }
        student("Ravi Kumar", "2")
        signedIn(); start()
        open("Annual Report")
        // Making the report both states the strength on the page and writes the PDF that
        // exported() reads back.
        tap("Make annual report (PDF)")
        see("2 students on the rolls: 1 boys and 1 girls.")
        val pdf = exported()
        assertTrue(pdf, "ANNUAL REPORT" in pdf && "Student strength" in pdf)
    }
}
