package com.sollelor.juniorcollege.ui.screens.dashboard

/** Present/total attendance count for one labelled batch. */
data class BatchAttendanceRow(
    val label: String,
    val present: Int,
    val total: Int,
)
