/*
 * Schedules one exam subject for a stream on a date, as an exam_schedule row.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * classId may be null, unlike the stream and subject ids.
 */
@Entity(tableName = "exam_schedule")
data class ExamScheduleEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val examId: Long,
  val classId: Long? = null,
  val streamId: Long,
  val subjectId: Long,
  val examDate: String = "",
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
