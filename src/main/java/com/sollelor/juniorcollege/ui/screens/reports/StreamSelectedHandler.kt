/*
 * Passes a selected stream id, null included, straight to viewModel.setStream.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal class StreamSelectedHandler(
    private val viewModel: ExamResultSheetViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        viewModel.setStream(id)
    }
}
