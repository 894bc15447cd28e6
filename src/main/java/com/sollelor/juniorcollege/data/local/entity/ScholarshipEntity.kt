package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-student scholarship detail, linked via [studentId]. At most one row per student.
 */
@Entity(tableName = "scholarships")
/**
 * studentId is the primary key, so there is one row per student. With no foreign key declared,
 * deleting a student leaves this row in place.
 */
data class ScholarshipEntity(
    @PrimaryKey val studentId: Long,
    val session: String = "",
    val scheme: String = "",
    val status: String = ScholarshipStatus.NOT_APPLIED,
    val applicationNo: String = "",
    val amount: Int = 0,
    val appliedDate: String = "",
    val sanctionedDate: String = "",
    val remarks: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
)
