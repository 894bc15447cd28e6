package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.dao.ExamMarkLine
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** A student, their lines, and the obtained/maximum totals with the percentage. */
data class Calc(
    val st: StudentEntity,
    val ls: List<ExamMarkLine>,
    val obtained: Double,
    val maxT: Double,
    val pct: Double,
)
