/*
 * Passes a selected class id, null included, straight to viewModel.setClass.
 */
package com.sollelor.juniorcollege.ui.screens.reports

internal class ClassSelectedHandler(
    private val viewModel: ExamResultSheetViewModel,
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        viewModel.setClass(id)
    }
}
