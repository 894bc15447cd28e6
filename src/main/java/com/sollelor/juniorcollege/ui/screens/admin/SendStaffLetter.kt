/*
 * Builds a staff letter from the current form values, writes it to a file in the chosen format and
 * hands it to the share sheet. Invoking the object first reads the college details. It then either
 * takes the leave-approval path, which prints a certificate-style page through DocPdf, or picks
 * one of the formal letter kinds and renders it through that kind's FormalLetter style. Both paths
 * make the file on the IO dispatcher, clear the busy flag, share the file and then log the action.
 * The format string is read in the builders and again in shareLetter, so Word, JPG and any other
 * value (PDF) stay matched between making and sharing.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.util.ActivityLog
import com.sollelor.juniorcollege.util.CertificateDocx
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.FormalLetter
import com.sollelor.juniorcollege.util.Letters
import com.sollelor.juniorcollege.util.PdfExporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * Holds MutableState handles rather than plain values, so each invocation reads whatever the form
 * holds at that moment. Being a () -> Unit, it can be passed directly where a no-argument callback
 * is expected.
 */
class SendStaffLetter(
    private val personName: String,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val app: SollelorApp,
    private val female: Boolean,
    private val type: MutableState<String>,
    private val post: MutableState<String>,
    private val joinOn: MutableState<String>,
    private val mr: MutableState<String>,
    private val toAddress: MutableState<String>,
    private val subject: MutableState<String>,
    private val training: MutableState<String>,
    private val pay: MutableState<String>,
    private val terms: MutableState<String>,
    private val until: MutableState<String>,
    private val resignedOn: MutableState<String>,
    private val relation: MutableState<String>,
    private val relative: MutableState<String>,
    private val salary: MutableState<String>,
    private val purpose: MutableState<String>,
    private val dob: MutableState<String>,
    private val classes: MutableState<String>,
    private val context: Context,
    private val format: MutableState<String>,
    private val letterhead: MutableState<Boolean>,
    private val leaveType: MutableState<String>,
    private val leaveFrom: MutableState<String>,
    private val leaveTo: MutableState<String>,
    private val reason: MutableState<String>,
) : () -> Unit {
    /**
     * Sets busy before launching so the caller can show progress. The flag is cleared only after
     * the file is made, just before sharing.
     */
    override fun invoke() {
        val name = personName
        busy.value = true
        scope.launch {
            // first() suspends until the repository's flow emits once and takes that value. A null
            // result falls back to the defaults below.
            val d = app.masterRepository.collegeDetails().first()
            val clg = d?.name ?: "Sample College"
            // A blank stored address counts as missing, so the fallback is used in that case too.
            val addr = d?.address?.takeIf { it.isNotBlank() } ?: "Riverton, Eastland"
            val letterType = type.value
            if (letterType == "Leave Approval") {
                // Unlike the other kinds, the salutation here comes from the female flag, not the
                // mr field. The dates go through FlexibleDate for display, while days counts the
                // span from leaveFrom to leaveTo.
                val l = Letters.leaveApproval(
                    mr = if (female) "Ms." else "Mr.", name = name,
                    post = post.value.trim(),
                    leaveType = leaveType.value.trim(),
                    from = FlexibleDate.toDisplay(leaveFrom.value),
                    to = FlexibleDate.toDisplay(leaveTo.value),
                    days = Letters.days(leaveFrom.value, leaveTo.value),
                    reason = reason.value.trim(),
                )
                // place is the part of the address before the first comma, so "Hilltown, North"
                // gives "Hilltown". An address without a comma is used whole, and one that starts
                // with a comma gives the fallback town.
                val p = DocPdf.CertificatePrint(
                    collegeName = clg.uppercase(), collegeAddress = addr, title = l.title, body = l.body,
                    place = addr.substringBefore(",").trim().ifBlank { "Riverton" },
                    date = FlexibleDate.todayDisplay(),
                    letterhead = letterhead.value,
                )
                val uri = withContext(Dispatchers.IO) { buildCertificateUri(context, p, format) }
                busy.value = false
                shareLetter(context, format, uri, "${l.title} — $name")
                ActivityLog.log("staff", "${l.title} made", name)
                // Returns early so the formal-letter branch below never runs for a leave approval.
                return@launch
            }
            val postText = post.value.trim()
            // A blank join date yields an empty string, which the relieving, salary and NOC
            // letters receive as from. The experience certificate formats joinOn directly instead.
            val joinLine = if (joinOn.value.isBlank()) "" else Letters.longDate(joinOn.value)
            // Any type not matched, including an empty one, falls to the experience certificate.
            // Only the appointment uses the APPOINTMENT style and a numeric join date. Non-numeric
            // training months or salary become 0.
            val (letterTitle, body, style) = when (letterType) {
                "Appointment" -> Triple(
                    "Appointment Letter",
                    Letters.appointmentFormal(
                        college = clg, collegeAddress = addr, title = mr.value, name = name,
                        toAddress = toAddress.value, post = postText,
                        subject = subject.value.trim(), joinOn = Letters.numericDate(joinOn.value),
                        trainingMonths = training.value.toIntOrNull() ?: 0,
                        pay = pay.value.trim(), terms = terms.value,
                    ),
                    FormalLetter.APPOINTMENT,
                )
                "Relieving" -> Triple(
                    "Relieving Letter",
                    Letters.relievingFormal(
                        college = clg, collegeAddress = addr, title = mr.value, name = name,
                        address = toAddress.value, post = postText,
                        from = joinLine, lastDay = Letters.longDate(until.value),
                        resignedOn = if (resignedOn.value.isBlank()) "" else Letters.longDate(resignedOn.value),
                    ),
                    FormalLetter.EXPERIENCE,
                )
                "Salary" -> Triple(
                    "Salary Certificate",
                    Letters.salaryFormal(
                        college = clg, collegeAddress = addr, title = mr.value, name = name,
                        relation = relation.value, relative = relative.value,
                        post = postText, from = joinLine,
                        salary = salary.value.toLongOrNull() ?: 0L,
                        purpose = purpose.value,
                    ),
                    FormalLetter.EXPERIENCE,
                )
                "NOC" -> Triple(
                    "No Objection Certificate",
                    Letters.nocFormal(
                        college = clg, collegeAddress = addr, title = mr.value, name = name,
                        relation = relation.value, relative = relative.value,
                        post = postText, from = joinLine, purpose = purpose.value,
                    ),
                    FormalLetter.EXPERIENCE,
                )
                else -> Triple(
                    "Experience Certificate",
                    Letters.experienceFormal(
                        college = clg, collegeAddress = addr, title = mr.value, name = name,
                        relation = relation.value, relative = relative.value,
                        dob = Letters.longDate(dob.value),
                        address = toAddress.value, post = postText,
                        subject = subject.value, classes = classes.value,
                        from = Letters.longDate(joinOn.value),
                        until = Letters.longDate(until.value),
                    ),
                    FormalLetter.EXPERIENCE,
                )
            }
            // Each run of characters outside A–Z, a–z and 0–9 becomes one underscore, e.g. "Salary
            // Certificate" with name "A. B." gives "Salary_Certificate_A_B_".
            val file = "${letterTitle}_${name}".replace(Regex("[^A-Za-z0-9]+"), "_")
            // File writing runs on the IO dispatcher. The code after it resumes in the scope's own
            // context, where the toast or share is started.
            val uri = withContext(Dispatchers.IO) {
                buildFormalLetterUri(context, body, file, style, format, letterhead)
            }
            busy.value = false
            shareLetter(context, format, uri, "$letterTitle — $name")
            ActivityLog.log("staff", "$letterTitle made", name)
        }
    }

    // Makes the leave letter in the chosen format: Word, JPG, else PDF; null when it could not be made.
    private fun buildCertificateUri(context: Context, p: DocPdf.CertificatePrint, format: MutableState<String>): Uri? =
        when (format.value) {
            "Word" -> try { CertificateDocx.write(context, p) } catch (t: Throwable) { null }
            "JPG" -> DocPdf.certificateJpg(context, p)
            else -> DocPdf.certificate(context, p)
        }

    // Makes a formal staff letter in the chosen format: Word, JPG, else PDF.
    private fun buildFormalLetterUri(
        context: Context, body: String, file: String, style: FormalLetter,
        format: MutableState<String>, letterhead: MutableState<Boolean>,
    ): Uri? = when (format.value) {
        "Word" -> style.docx(context, body, file, letterhead.value)
        "JPG" -> style.jpg(context, body, file, letterhead.value)
        else -> style.pdf(context, body, file, letterhead.value)
    }

    // Shares the made file with the MIME type of the chosen format, or tells the user it failed.
    private fun shareLetter(context: Context, format: MutableState<String>, uri: Uri?, title: String) {
        // A null Uri from either builder ends here with a short toast naming the format. This
        // includes a Word write that threw in buildCertificateUri.
        if (uri == null) {
            Toast.makeText(context, "Could not make the ${format.value} file", Toast.LENGTH_SHORT).show()
        } else if (format.value == "Word") {
            // The MIME type is the standard one for .docx documents.
            ExamAttendanceSheet.share(
                context, uri,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", title,
            )
        } else if (format.value == "JPG") {
            ExamAttendanceSheet.share(context, uri, "image/jpeg", title)
        } else {
            // Every format other than Word and JPG reaches this branch, matching the builders'
            // else branches, which make a PDF.
            PdfExporter.sharePdf(context, uri)
        }
    }

}
