package com.sollelor.juniorcollege.ui.screens.attendance

import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus

/** The day and class being marked, each student's mark, and the save progress. */
data class AttendanceUiState(
    val date: String = today(),
    val classId: Long? = null,
    val streamId: Long? = null,
    val sectionId: Long? = null,
    val batchId: Long? = null,
    val marks: Map<Long, AttendanceStatus> = emptyMap(),
    val isSaving: Boolean = false,
    val saved: Boolean = false,
)
