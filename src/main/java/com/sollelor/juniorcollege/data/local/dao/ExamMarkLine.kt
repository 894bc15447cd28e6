package com.sollelor.juniorcollege.data.local.dao

/** One student's marks in one subject. */
data class ExamMarkLine(val studentId: Long, val subjectName: String, val marks: Double, val maxMarks: Double, val isAbsent: Boolean)
