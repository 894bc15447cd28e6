/*
 * Holds the total amount paid per student from an aggregate query.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.ColumnInfo

data class StudentPaidAgg(
    @ColumnInfo(name = "student_id") val studentId: Long,
    @ColumnInfo(name = "paid") val paid: Double
)
