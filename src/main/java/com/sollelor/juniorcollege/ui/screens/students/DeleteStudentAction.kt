/*
 * Closes the delete confirmation by clearing its flag, then asks the view model to delete the
 * student, passing only the id.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

private fun DeleteStudentAction(
    viewModel: StudentProfileViewModel,
    s: StudentEntity,
    showDeleteConfirm: MutableState<Boolean>
) {
    showDeleteConfirm.value = false
    viewModel.deleteStudent(s.id)
}
