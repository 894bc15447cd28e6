package com.sollelor.juniorcollege.ui.screens.reports

/** One student's mark before and now, with the difference. */
data class ChangeRow(
    val rollNo: String,
    val name: String,
    val before: Double,
    val now: Double,
) { val delta: Double get() = now - before }
