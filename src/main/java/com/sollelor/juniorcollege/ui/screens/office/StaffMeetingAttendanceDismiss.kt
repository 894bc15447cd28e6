/*
 * Closes the attendance tick-sheet by setting the shared state to null, without saving anything.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

/** Closes the attendance tick-sheet. */
internal class StaffMeetingAttendanceDismiss(private val attendance: MutableState<StaffMeetingEntity?>) : () -> Unit {
    override fun invoke() {
        attendance.value = null
    }
}
