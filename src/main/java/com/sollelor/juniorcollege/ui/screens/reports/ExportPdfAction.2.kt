package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ExportPdfAction(
    private val viewModel: BoardExamReadinessViewModel,
    private val context: Context,
    private val state: MutableState<Boolean>
) : () -> Unit {
    /**
     * Reads the flag when invoked, not when built, so later changes apply.
     */
    override fun invoke() { viewModel.exportPdf(context, state.value) }
}
