package com.sollelor.juniorcollege.data.local.entity

/**
 * classId may be null, but streamId and subjectId must always be given.
 */
data class ExamScheduleEntity(
  val id: Long = 0,
  val examId: Long,
  val classId: Long? = null,
  val streamId: Long,
  val subjectId: Long,
  val examDate: String = "",
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
