package com.sollelor.juniorcollege.data.local.dao

import androidx.room.ColumnInfo

/** Student-level aggregation of obtained and maximum marks. */
data class StudentExamTotal(
    @ColumnInfo(name = "student_id") val studentId: Long,
    @ColumnInfo(name = "obtained") val obtained: Double,
    @ColumnInfo(name = "max_marks") val maxMarks: Double
)
