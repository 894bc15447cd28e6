package com.sollelor.juniorcollege.ui.screens.reports

/** A group's headline numbers: present/total and the attendance percent (rounded down). */
data class MonthlyGroupSummary(
    val label: String,
    val present: Int,
    val total: Int,
) {
    /**
     * A zero total yields 0 instead of dividing by zero; 2 of 3 gives 66.
     */
    val percent: Int get() = if (total > 0) present * 100 / total else 0
}
