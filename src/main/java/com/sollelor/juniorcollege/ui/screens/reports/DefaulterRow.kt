package com.sollelor.juniorcollege.ui.screens.reports

/**
 * One row of the fee-defaulter report: a student and the outstanding balance.
 */
data class DefaulterRow(
    val studentId: Long,
    val rollNo: String,
    val name: String,
    val phone: String,
    val className: String,
    val streamName: String,
    val balance: Double,
)
