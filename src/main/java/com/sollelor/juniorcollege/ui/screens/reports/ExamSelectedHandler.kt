/*
 * Passes a selected exam id, null included, straight to viewModel.setExam.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal class ExamSelectedHandler(
    private val viewModel: ExamResultSheetViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        viewModel.setExam(id)
    }
}
