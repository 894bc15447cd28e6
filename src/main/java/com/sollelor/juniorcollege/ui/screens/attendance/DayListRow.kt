package com.sollelor.juniorcollege.ui.screens.attendance

/** One row in the current-day attendance list. */
data class DayListRow(
    val studentId: Long,
    val rollNo: String,
    val studentName: String,
    val stream: String,
    val batch: String,
    val parentPhone: String,
)
