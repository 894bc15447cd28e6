package com.sollelor.juniorcollege.data.local.dao

/** A student's progress row, with exam and subject sort order. */
data class ProgressLine(
    val examName: String,
    val examOrder: Int,
    val subjectName: String,
    val subjectOrder: Int,
    val marks: Double,
    val maxMarks: Double,
    val isAbsent: Boolean,
)
