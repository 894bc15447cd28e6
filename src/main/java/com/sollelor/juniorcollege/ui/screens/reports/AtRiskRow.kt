package com.sollelor.juniorcollege.ui.screens.reports

/**
 * A row exists only with at least one reason, attendance listed before exam.
 */
data class AtRiskRow(
    val studentId: Long,
    val rollNo: String,
    val name: String,
    val classStream: String,
    val reasons: List<String>,
)
