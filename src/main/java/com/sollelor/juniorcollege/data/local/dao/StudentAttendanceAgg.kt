/*
 * Holds one student's total and present attendance counts, mapped by column name from an aggregate
 * query.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.ColumnInfo

data class StudentAttendanceAgg(
    @ColumnInfo(name = "student_id") val studentId: Long,
    @ColumnInfo(name = "total") val total: Int,
    @ColumnInfo(name = "present") val present: Int
)
