package com.sollelor.juniorcollege.ui.screens.reports

/**
 * Metrics for one exam in one group.
 */
data class ExamAnalysis(
    val examName: String,
    val group: String,
    /** Previous exam in this group, or null if none. */
    val previousExamName: String?,
    val classSize: Int,
    val entered: Int,
    val passed: Int,
    val avgPercent: Double,
    val highPercent: Double,
    val lowPercent: Double,
    val toppers: List<TopperRow>,
    val subjects: List<SubjectStat>,
    val improved: List<ChangeRow>,
    val dropped: List<ChangeRow>,
)
