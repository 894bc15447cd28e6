/*
 * One student's marks for one subject in one exam, linked by plain Long ids with no declared
 * foreign keys. Each row keeps its own maxMarks and an isAbsent flag.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "exam_marks")
data class ExamMarkEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val studentId: Long,
    val examId: Long,
    val subjectId: Long,
    val marks: Double = 0.0,
    val maxMarks: Double = 100.0,
    val isAbsent: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null
)
