package com.sollelor.juniorcollege.data.local.dao

/** Present/marked counts per (class, course, stream, gender) cell. */
data class AttendanceReportCell(
    val classId: Long?, val courseId: Long?, val streamId: Long?,
    val gender: String, val present: Int, val marked: Int
)
