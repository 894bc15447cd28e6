package com.sollelor.juniorcollege.ui.screens.records

import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** A student of one class + its recorded scholarship info. */

data class ScholarshipRow(
    val student: StudentEntity,
    val classLabel: String,
    val record: ScholarshipEntity?,
)
