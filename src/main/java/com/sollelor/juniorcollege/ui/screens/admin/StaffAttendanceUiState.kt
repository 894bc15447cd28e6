package com.sollelor.juniorcollege.ui.screens.admin

data class StaffAttendanceUiState(
    val date: String = today(),
    val markedStatus: Map<Long, String> = emptyMap(),
    val isSaving: Boolean = false,
    val saved: Boolean = false
)
