/*
 * Builds a fee receipt PDF for one payment and opens it. The action combines the payment with the
 * current college, student, class name and fee totals into DocPdf.FeeReceiptData, asks
 * DocPdf.feeReceipt for the file, and passes the resulting Uri to PdfExporter.sharePdf.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import androidx.compose.runtime.State

import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.PdfExporter

/**
 * Takes State holders rather than plain values, so an instance created during composition still
 * reads the latest college, student, class and totals when it is clicked.
 */
class ShowReceiptAction(
    private val entity: FeePaymentEntity,
    private val context: Context,
    private val college: State<CollegeDetailsEntity?>,
    private val student: State<StudentEntity?>,
    private val className: State<String?>,
    private val ui: State<FeesUiState>,
) : () -> Unit {

    /**
     * Writes the PDF receipt and opens it in the app's viewer; nothing opens when no PDF was made.
     */
    override fun invoke() {
        // A single snapshot of the totals, so total, dues, paid and balance all come from the same
        // FeesUiState.
        val totals = ui.value
        // A missing college name or address, roll number or class name becomes an empty string,
        // and a missing student name becomes a dash. The words are built from the amount after
        // Math.round, which rounds half up, so 1250.5 is worded as 1251 while the figure shows the
        // unrounded amount.
        val uri = DocPdf.feeReceipt(
            context,
            DocPdf.FeeReceiptData(
                collegeName = college.value?.name.orEmpty(),
                collegeAddress = college.value?.address.orEmpty(),
                receiptNo = entity.billNo,
                date = FlexibleDate.toDisplay(entity.date),
                studentName = student.value?.studentName ?: "-",
                rollNo = student.value?.rollNo.orEmpty(),
                className = className.value.orEmpty(),
                amount = plain(entity.amount),
                amountWords = rupeesInWords(Math.round(entity.amount)),
                note = entity.note,
                totalFee = plain(totals.total),
                dues = plain(totals.dues),
                paid = plain(totals.paid),
                balance = plain(totals.balance),
            )
        )
        if (uri != null) PdfExporter.sharePdf(context, uri)
    }
}
