/*
 * Builds the receipt text for one payment with receiptText and hands it to the system share
 * chooser as a plain-text ACTION_SEND.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State

import com.sollelor.juniorcollege.data.local.entity.FeePaymentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

class ShareReceiptAction(
    private val context: Context,
    private val entity: FeePaymentEntity,
    private val student: State<StudentEntity?>,
    private val ui: State<FeesUiState>,
) : () -> Unit {

    /**
     * Shares the plain-text receipt, with the fee totals as they stand now.
     */
    override fun invoke() {
        // student and ui are read when the action runs, not when it is built, so the text uses
        // their latest values. A student not yet loaded passes a null name and roll number.
        val text = receiptText(student.value?.studentName, student.value?.rollNo, entity, ui.value)
        context.startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) },
                "Share Receipt"
            )
        )
    }
}
