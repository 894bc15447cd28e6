/*
 * Asks the view model to build the report-card PDF, passing along the Android context.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

internal class ReportCardsPdfAction(
    private val viewModel: ExamResultSheetViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        viewModel.reportCardsPdf(context)
    }
}
