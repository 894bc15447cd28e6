/*
 * Provides the "Delete" text button that confirms removing a student.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

@Composable internal fun DeleteStudentButton(viewModel: StudentProfileViewModel, s: StudentEntity, showDeleteConfirm: MutableState<Boolean>) {
    // On click, the confirmation flag is cleared before deleteStudent is called, so the prompt
    // hides first. Only the student's id reaches the view model.
    TextButton(
        onClick = {
            showDeleteConfirm.value = false
            viewModel.deleteStudent(s.id)
        },
        content = { Text("Delete") }
    )
}
