package com.sollelor.juniorcollege.ui.screens.reports

/**
 * One student's attendance for the month: days present out of the total, with the percent
 * rounded down.
 */
data class MonthlyStudentRow(
    val rollNo: String,
    val name: String,
    val className: String,
    val streamName: String,
    val present: Int,
    val total: Int,
    /** The parent's number, for the defaulters' reminders. */
    val phone: String = "",
) {
    /**
     * Integer division truncates, so 29 of 30 days gives 96; a zero total gives 0.
     */
    val percent: Int get() = if (total > 0) present * 100 / total else 0
}
