/*
 * Renders the save button's inner content from two Compose states, so it recomposes whenever
 * saving starts or ends or the staff list changes.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.data.local.entity.StaffEntity

/** Save button content: a progress indicator while saving, otherwise a label with the staff count. */
class SaveAttendanceButtonContent(
    private val state: State<StaffAttendanceUiState>,
    private val staff: State<List<StaffEntity>>,
) {
    /**
     * Takes the button's row scope, but does not use it.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        if (state.value.isSaving) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            // The count is the current list size, so 12 staff shows "Save Attendance (12 staff)".
            Text(text = "Save Attendance (${staff.value.size} staff)")
        }
    }
}
