package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// STUDENT FEE
// ═════════════════════════════════════════════════════════════════════════════

@Entity(tableName = Constants.TABLE_STUDENT_FEES)
data class StudentFeeEntity(
    @PrimaryKey val studentId: Long,
    val totalCourseFee: Double = 0.0,
    val dues: Double = 0.0,
    val updatedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null
)
