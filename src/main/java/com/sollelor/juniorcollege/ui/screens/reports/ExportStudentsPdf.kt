/*
 * Callback that runs the view model's students PDF export with the stored context.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

internal class ExportStudentsPdf(private val viewModel: ReportsViewModel, private val context: Context) :
    (() -> Unit) {
    override fun invoke() {
        viewModel.exportPdf(context)
    }
}
