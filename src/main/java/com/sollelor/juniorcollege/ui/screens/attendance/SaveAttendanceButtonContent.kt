/*
 * Fills a row-scoped button body from two Compose states, showing a small spinner while saving and
 * otherwise a label with the student count.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

@Composable
internal fun RowScope.SaveAttendanceButtonContent(
    uiState: State<AttendanceUiState>,
    allStudentsState: State<List<StudentEntity>>,
) {
    // Reading uiState.value here subscribes this composable to it, so a change to isSaving swaps
    // the spinner and the label.
    if (uiState.value.isSaving) {
        CircularProgressIndicator(Modifier.size(20.dp))
    } else {
        // The count is the whole list size, so 30 students gives "Save Attendance (30 students)".
        Text("Save Attendance (${allStudentsState.value.size} students)")
    }
}
