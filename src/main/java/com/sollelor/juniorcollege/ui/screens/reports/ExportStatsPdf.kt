/*
 * Callback that runs the view model's stats PDF export with the stored context.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context

internal class ExportStatsPdf(private val viewModel: ReportsViewModel, private val context: Context) : (() -> Unit) {
    override fun invoke() {
        viewModel.exportStatsPdf(context)
    }
}
