package com.sollelor.juniorcollege.ui.screens.students

/** Working days, present days and attendance percentage. */
data class AttendanceHistoryStats(
    val workingDays: Int = 0,
    val presentDays: Int = 0,
    val percent: Double = 0.0
)
