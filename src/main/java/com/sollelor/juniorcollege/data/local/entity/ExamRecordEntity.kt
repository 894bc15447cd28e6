/*
 * Stores one student's marks in one exam as an exam_records row, with subject, date and remarks
 * defaulting to empty text.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "exam_records")
data class ExamRecordEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val studentId: Long,
  val examName: String,
  val subject: String = "",
  val maxMarks: Double,
  val marksObtained: Double,
  val examDate: String = "",
  val remarks: String = "",
  val createdAt: Long = System.currentTimeMillis(),
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
