/*
 * Builds the admission form PDF for one enquiry, then shares it, or reports failure through the
 * error state. It takes only the first emission of the college details and the admission settings,
 * then passes the print blocks built from the form values to DocPdf.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.util.AdmissionFormSpec
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.flow.first

internal suspend fun exportAdmissionForm(
    app: SollelorApp,
    context: Context,
    enquiry: EnquiryEntity,
    values: SnapshotStateMap<String, String>,
    isAdmin: Boolean,
    busy: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // College details and the current session (from admission settings) fill the form header.
    val college = app.masterRepository.collegeDetails().first()
    // Uses the "session" setting if present, otherwise the repository's default session.
    val s = app.admissionSettingsRepository.observe().first()["session"] ?: AdmissionSettingsRepository.defaultSession()
    // When no college details are stored, a placeholder name and address are printed instead.
    val uri = DocPdf.admissionForm(context, DocPdf.AdmissionFormPrint(
        college?.name ?: "Sample College",
        college?.address ?: "Sample Town",
        "COMMON ADMISSION FORM — $s",
        enquiry.studentName,
        AdmissionFormSpec.printBlocks(values, isAdmin)
    ))
    // busy is cleared whether or not a PDF URI came back.
    busy.value = false
    if (uri != null) PdfExporter.sharePdf(context, uri) else error.value = "Could not make the PDF"
}
