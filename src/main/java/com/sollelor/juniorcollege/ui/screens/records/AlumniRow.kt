package com.sollelor.juniorcollege.ui.screens.records

import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity

/** Pre-mapped row with stream name and passing year resolved. */

data class AlumniRow(
    val student: StudentEntity,
    val stream: String,
    val passingYear: String,
    val record: AlumniEntity?,
)
