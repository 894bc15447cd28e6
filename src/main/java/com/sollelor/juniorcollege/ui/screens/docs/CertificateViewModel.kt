/*
 * Builds a certificate or formal letter for one student and shares it as a Word, JPG or PDF file.
 * It pulls data from the student, master, fee and attendance repositories and fills gender-correct
 * text templates. Certificates, but not letters, are entered in the register through the sync
 * repository. The result is rendered into a file and passed to a share helper. Progress and
 * outcome are shown to the UI through the busy and message state flows, and generate sets both of
 * them.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.FeeRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.util.AcademicSession
import com.sollelor.juniorcollege.util.CertificateDocx
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.Letters
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlin.math.roundToInt

/**
 * The attendance repository is optional; when it is absent, an Attendance Warning letter reports 0
 * of 0 classes and 0%.
 */
class CertificateViewModel(
    private val studentRepository: StudentRepository,
    private val masterRepository: MasterRepository,
    private val feeRepository: FeeRepository,
    private val syncRepository: SyncRepository,
    private val sessionManager: SessionManager,
    private val studentId: Long,
    private val attendanceRepository: AttendanceRepository? = null,
) : ViewModel() {

    /**
     * Starts empty and is filled once by the init block; it stays empty if no student has this id.
     */
    val studentName = MutableStateFlow("")
    /**
     * Set to true when generate starts and back to false once the file is made or the student
     * lookup fails.
     */
    val busy = MutableStateFlow(false)
    /**
     * Holds the last error or success text until clearMessage resets it to null.
     */
    val message = MutableStateFlow<String?>(null)

    init {
        // Runs once per view model instance, so a later change to the student's name is not
        // reflected here.
        viewModelScope.launch { studentName.value = studentRepository.getById(studentId)?.studentName.orEmpty() }
    }

    fun clearMessage() { message.value = null }

    /**
     * Generate and share a certificate or letter. [format] is "Word", "JPG"
     * or anything else for PDF.
     */
    fun generate(
        context: Context, type: String, purpose: String,
        letterhead: Boolean, format: String, withPhoto: Boolean,
    ) {
        // Runs in viewModelScope, so the work is cancelled when the view model is cleared.
        viewModelScope.launch {
            busy.value = true
            // Built from the data on this device. Certificates are entered in the
            // register when possible; if that fails they are still printed
            // without a register number.
            val s = studentRepository.getById(studentId)
            // Resets busy before returning so the UI does not stay in its working state.
            if (s == null) { busy.value = false; message.value = "Student not found"; return@launch }
            // Each first() reads only the current value of the flow, a single snapshot taken at
            // generation time.
            val college = masterRepository.collegeDetails().first()
            // Id-to-name maps; an id with no match falls back to "-" for class and year and to an
            // empty string for stream.
            val clsMap = masterRepository.classes().first().associate { it.id to it.name }
            val strMap = masterRepository.allStreams().first().associate { it.id to it.name }
            val acMap = masterRepository.academicYears().first().associate { it.id to it.label }
            // Any gender other than FEMALE gets the male pronouns and "S/o".
            val isF = s.gender == Gender.FEMALE
            val his = if (isF) "her" else "his"; val him = if (isF) "her" else "him"
            val Hisc = if (isF) "Her" else "His"; val Hec = if (isF) "She" else "He"
            val gPre = if (isF) "D/o" else "S/o"        // gender-correct parentage
            val clsName = clsMap[s.classId] ?: "-"
            val strName = strMap[s.streamId] ?: ""
            val acYear = acMap[s.academicYearId] ?: "-"
            val ay = AcademicSession.forStudent(acYear, clsName)
            val today = FlexibleDate.todayDisplay()
            // Takes the text before the first comma of the address, so "Koraput, Odisha" gives
            // "Koraput"; a missing or blank address also gives "Koraput".
            val place = college?.address?.substringBefore(",")?.trim().orEmpty().ifBlank { "Koraput" }
            // Identity: name + gender-correct parentage + admission no (+ roll no).
            val who = "${s.studentName}, $gPre ${s.fatherName.ifBlank { "-" }}, bearing Admission No ${s.admissionNo} and Roll No ${s.rollNo.ifBlank { "-" }}"
            // With a stream, "XI (Science) " trims to "XI (Science)"; with none it is just "XI".
            val cls = "$clsName ${if (strName.isNotBlank()) "($strName) " else ""}".trim()
            // The literal text "null" is treated like a blank address, so no "resident of" phrase
            // is added.
            val live = s.address.trim().takeIf { it.isNotBlank() && it.lowercase() != "null" }
            // Trailing dots and commas are stripped so the sentence punctuation that follows is
            // not doubled.
            val addr = live?.let { ", resident of ${it.trimEnd('.', ',')}" } ?: ""
            // Appended to most certificate bodies; College Leaving uses the purpose as a reason
            // for leaving instead.
            val pur = if (purpose.isNotBlank()) " This certificate is issued for the purpose of $purpose." else ""
            val cname = college?.name ?: "Sample Junior College"

            // Professional letter types — Fee Reminder, Attendance Warning,
            // Parent Letter and Admission Confirmation — are formal LETTERS,
            // not certificates. They get their own full-letter bodies and are
            // NOT issued as register-numbered certificates.
            val letter: Letters.Letter? = when (type) {
                "Fee Reminder" -> run {
                    // Amount due = course fee + dues − paid; for example, 12000 + 500 − 10000 =
                    // 2500. Overpayment is clamped to 0.
                    val f = feeRepository.getFee(studentId)
                    val total = (f?.totalCourseFee ?: 0.0) + (f?.dues ?: 0.0)
                    val due = total - feeRepository.paidTotal(studentId)
                    Letters.feeReminder(cname, s.studentName, who, cls, due.coerceAtLeast(0.0), purpose)
                }
                "Attendance Warning" -> run {
                    // Reads the first emission of the aggregate list and picks this student's row;
                    // with no repository or no row, both counts are 0.
                    val agg = attendanceRepository?.observeAggregateByStudent()?.first()
                        ?.firstOrNull { it.studentId == studentId }
                    val total = agg?.total ?: 0
                    val pres = agg?.present ?: 0
                    // For example, 45 present of 60 gives 75.0, which rounds to 75; a total of 0
                    // gives 0 instead of dividing by zero.
                    val pct = if (total > 0) (pres * 100.0 / total).roundToInt() else 0
                    Letters.attendanceWarning(cname, s.studentName, who, cls, pct, pres, total, purpose)
                }
                "Parent Letter" -> Letters.parentLetter(cname, s.studentName, who, cls, "", purpose)
                "Admission Confirmation" -> Letters.admissionConfirmation(who, cls, ay, FlexibleDate.toDisplay(s.dateOfJoining), "")
                else -> null
            }

            // A letter body takes precedence; otherwise the type picks a certificate template, and
            // any unlisted type gets the bonafide-student text.
            val text = letter?.body ?: when (type) {
                "Character" -> "This is to certify that $who, was a bonafide student of this college in $cls during the academic year $ay. During $his stay in the college $his character and moral conduct were found to be GOOD. $Hec has not been found involved in any act of indiscipline.$pur"
                "Conduct" -> "This is to certify that $who, was a student of this college in $cls during the academic year $ay. To the best of our knowledge and belief, $his conduct and character during the said period was found to be GOOD.$pur"
                "Study" -> "This is to certify that $who$addr, has been studying / studied in $cls of this college during the academic year $ay. As per our records $his date of birth is ${FlexibleDate.toDisplay(s.dob).ifBlank { "-" }}.$pur"
                "Fee Clearance" -> {
                    // Uses the same due sum as the Fee Reminder, but a negative value is not
                    // clamped here; the due <= 0 check below treats it as cleared.
                    val f = feeRepository.getFee(studentId)
                    val total = (f?.totalCourseFee ?: 0.0) + (f?.dues ?: 0.0)
                    val due = total - feeRepository.paidTotal(studentId)
                    // "%.0f" prints no decimals, so a due of 2500.4 appears as "Rs 2500".
                    val status = if (due <= 0.0)
                        "has cleared all the fees and dues payable to this college as on $today. No amount is outstanding against $him."
                    else
                        "has an outstanding balance of Rs ${"%.0f".format(due)} payable to this college as on $today."
                    "This is to certify that $who, of $cls (academic year $ay), $status$pur"
                }
                "College Leaving" -> "This is to certify that $who, was a student of this college in $cls during the academic year $ay. As per our records $his date of birth is ${FlexibleDate.toDisplay(s.dob).ifBlank { "-" }}${if (s.dateOfJoining.isNotBlank()) " and $his date of admission was ${FlexibleDate.toDisplay(s.dateOfJoining)}" else ""}. $Hec has left the college on $today. $Hisc conduct and character during $his stay were found to be GOOD.${if (purpose.isNotBlank()) " Reason for leaving: $purpose." else ""}"
                else -> "This is to certify that $who$addr, is a bonafide student of this college studying in $cls during the academic year $ay. As per our records $his date of birth is ${FlexibleDate.toDisplay(s.dob).ifBlank { "-" }}.$pur"
            }

            // Enter the certificate in the register and get its number.
            // Skipped for LETTERS — they are formal documents, not certificates.
            // If registering fails for any reason the certificate is printed
            // without a number rather than aborted.
            val serial: String? = if (letter != null) null else try {
                // The signed-in user name, or an empty string, is recorded as the issuer.
                val by = sessionManager.getUserName().first().orEmpty()
                syncRepository.issueCertificate(type, s.remoteId, s.studentName, s.admissionNo, cls, purpose, by)
            } catch (e: Exception) { null }

            // Used in the printed header; a missing college record falls back to this fixed
            // address.
            val collegeAddress = college?.address ?: "Koraput, Odisha"
            // Letters use their own title; certificates get the type followed by "Certificate",
            // for example "Study Certificate".
            val docTitle = letter?.title ?: "$type Certificate"
            // Show the student photo only when requested AND this is an
            // official certificate (not a formal letter).
            val photo = if (withPhoto && letter == null) s.photoUri?.takeIf { it.isNotBlank() } else null
            // The same print model is passed to all three renderers, so the content is identical
            // across formats.
            val doc = DocPdf.CertificatePrint(
                collegeName = cname, collegeAddress = collegeAddress,
                title = docTitle,
                body = text, place = place, date = today,
                letterhead = letterhead, photoUri = photo,
            )
            // Writing the Word file can throw; any failure there means no file.
            val uri = withContext(Dispatchers.IO) {
                // Rendering runs on the IO dispatcher; only the Word writer is wrapped in a try
                // block, and the JPG and PDF results are used as returned.
                when (format) {
                    "Word" -> try { CertificateDocx.write(context, doc) } catch (t: Throwable) { null }
                    "JPG" -> DocPdf.certificateJpg(context, doc)
                    else -> DocPdf.certificate(context, doc)
                }
            }
            // Cleared before the null check, so both the failure path and the success path end
            // with busy set to false.
            busy.value = false
            // A null uri means no file was made; nothing is shared, and the message names the
            // requested format.
            if (uri == null) { message.value = "Could not make the $format file"; return@launch }
            // Word and JPG files are shared with an explicit MIME type and a subject of the title
            // and student name; any other format goes through the PDF share helper.
            when (format) {
                "Word" -> ExamAttendanceSheet.share(
                    context, uri,
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "$docTitle — ${s.studentName}",
                )
                "JPG" -> ExamAttendanceSheet.share(context, uri, "image/jpeg", "$docTitle — ${s.studentName}")
                else -> PdfExporter.sharePdf(context, uri)
            }
            // Three outcomes: a letter, a certificate with a register serial, or a certificate
            // whose registration returned null or threw.
            message.value = if (letter != null) {
                "${letter.title} made"
            } else if (serial != null) {
                "$type certificate generated — entered in the register as $serial"
            } else {
                "$type certificate generated (not entered in the register — no internet)"
            }
        }
    }
}
