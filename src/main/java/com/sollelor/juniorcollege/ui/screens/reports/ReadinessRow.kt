package com.sollelor.juniorcollege.ui.screens.reports

/** One student with readiness problems, plus the specific issues. */
data class ReadinessRow(
    val studentId: Long,
    val rollNo: String,
    val name: String,
    val classStream: String,
    val issues: List<String>,
)
