package com.sollelor.juniorcollege.ui.screens.reports

/**
 * Report row for one student; lastDate is kept as display text, not a date.
 */
data class AbsenteeRow(
    val studentId: Long,
    val name: String,
    val rollNo: String,
    val classStream: String,
    val phone: String,
    val days: Int,
    val lastDate: String,
)
