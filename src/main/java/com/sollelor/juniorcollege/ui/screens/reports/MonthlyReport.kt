package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A month's attendance report: a row per student, a summary per group, and the overall total.
 */
data class MonthlyReport(
    val monthLabel: String,
    val rows: List<MonthlyStudentRow>,
    val groups: List<MonthlyGroupSummary>,
    val overall: MonthlyGroupSummary,
)
