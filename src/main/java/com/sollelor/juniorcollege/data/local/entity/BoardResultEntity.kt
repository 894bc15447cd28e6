package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A student's board-exam result, one row per student; per-subject marks sit in [subjectsJson]. */
@Entity(tableName = "board_results")
data class BoardResultEntity(
    @PrimaryKey val studentId: Long,
    val examYear: String = "",
    val totalMarks: Double = 0.0,
    val maxMarks: Double = 0.0,
    val result: String = "",
    val subjectsJson: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
)
