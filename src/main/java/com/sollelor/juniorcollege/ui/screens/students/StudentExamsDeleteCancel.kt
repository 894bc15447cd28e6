/*
 * Dismisses the exam delete confirmation by clearing the shared target state, so no exam is
 * deleted.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.ExamEntity

/** Closes the delete confirmation without deleting. */
internal class StudentExamsDeleteCancel(
    val deleteExamTarget: androidx.compose.runtime.MutableState<ExamEntity?>
) : Function0<Unit> {
    override fun invoke() {
        deleteExamTarget.value = null
    }
}
