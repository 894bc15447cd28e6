/*
 * Holds a student's roll number, name, admission number and group, plus untyped missing entries.
 */
package com.sollelor.juniorcollege.ui.screens.reports

data class DqStudent(
    val rollNo: String,
    val name: String,
    val admissionNo: String,
    val group: String,
    val missing: List<Any?>,
)
