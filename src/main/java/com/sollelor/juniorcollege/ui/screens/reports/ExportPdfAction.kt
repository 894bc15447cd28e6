package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

class ExportPdfAction(
    private val viewModel: AtRiskStudentsViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Export runs in the view model, using the context captured at construction.
        viewModel.exportPdf(context)
    }
}
