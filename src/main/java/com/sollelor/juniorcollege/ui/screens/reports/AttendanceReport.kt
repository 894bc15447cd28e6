package com.sollelor.juniorcollege.ui.screens.reports

/** A day's attendance report: class blocks, the grand total, and the same as plain text to share. */
data class AttendanceReport(
    val header: String,
    /** False when nobody was marked on the date. */
    val hasAnyData: Boolean,
    val classBlocks: List<ClassBlock>,
    val grandTotal: GenderLine,
    val plainText: String,
)
