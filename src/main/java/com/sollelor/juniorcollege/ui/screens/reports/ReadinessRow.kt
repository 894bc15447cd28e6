package com.sollelor.juniorcollege.ui.screens.reports

/** One student with readiness problems, plus the specific issues. */
data class ReadinessRow(
    val studentId: Long,
    val rollNo: String,
    val name: String,
    val classStream: String,
    val issues: List<String>,
    /** Present days as a percent of marked days (0 when none are marked). */
    val attendancePercent: Double = 0.0,
    /** How many of the nine admission documents are not recorded. */
    val incompleteDocs: Int = 0,
)
