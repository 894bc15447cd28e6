package com.sollelor.juniorcollege.ui.screens.reports

/** Per-subject performance statistics. */
data class SubjectStat(
    val subject: String,
    val appeared: Int,
    val avgPercent: Double,
    val passRate: Double,
    val topPercent: Double,
)
