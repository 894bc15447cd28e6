package com.sollelor.juniorcollege.ui.screens.insights

import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** A student paired with a report message. */
data class ReportLine(val student: StudentEntity, val message: String)
