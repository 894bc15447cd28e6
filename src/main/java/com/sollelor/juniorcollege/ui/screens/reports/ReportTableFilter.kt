package com.sollelor.juniorcollege.ui.screens.reports

/** The filter applied to a report table. */
data class ReportTableFilter(
    val classId: Long?,
    val batchId: Long?,
    val gender: String?,
    val caste: String?,
    val hostellerOnly: Boolean,
    val extraCol: ReportTableExtraCol,
    val subjectId: Long?,
    val streamId: Long?,
)
