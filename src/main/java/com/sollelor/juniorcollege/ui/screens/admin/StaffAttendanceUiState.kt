/*
 * Holds a staff attendance form's state: a date defaulting to today(), statuses keyed by Long id,
 * and saving and saved flags.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.ui.screens.attendance.today

data class StaffAttendanceUiState(
    val date: String = today(),
    val markedStatus: Map<Long, StaffAttendanceStatus> = emptyMap(),
    val isSaving: Boolean = false,
    val saved: Boolean = false
)
