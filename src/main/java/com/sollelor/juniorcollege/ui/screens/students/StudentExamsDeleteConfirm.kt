/*
 * Confirms a deletion by passing the captured exam's id to the view model, then closing the
 * confirmation.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.ExamEntity

/** Deletes the exam and closes the delete confirmation. */
internal class StudentExamsDeleteConfirm(
    val viewModel: StudentExamsViewModel,
    val exam: ExamEntity,
    val deleteExamTarget: androidx.compose.runtime.MutableState<ExamEntity?>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteExam(exam.id)
        // Clearing the target hides the confirmation.
        deleteExamTarget.value = null
    }
}
