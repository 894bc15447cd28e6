/*
 * Holds a student's roll number and name with a percentage, as plain values.
 */
package com.sollelor.juniorcollege.ui.screens.reports

/**
 * Being a data class, equality and copying cover all three fields.
 */
data class TopperRow(
    val rollNo: String,
    val name: String,
    val percent: Double,
)
