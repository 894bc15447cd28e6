/*
 * Wraps PDF export calls as no-argument click handlers bound to a view model and a Context.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import androidx.compose.runtime.MutableState

class ExportPdfAction(
    private val viewModel: AtRiskStudentsViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.exportPdf(context)
    }
}

internal class ReadinessExportPdfAction(
    private val viewModel: BoardExamReadinessViewModel,
    private val context: Context,
    private val state: MutableState<Boolean>
) : () -> Unit {
    /**
     * Reads state.value when clicked, so the current flag is passed, not its value at
     * construction.
     */
    override fun invoke() { viewModel.exportPdf(context, state.value) }
}
