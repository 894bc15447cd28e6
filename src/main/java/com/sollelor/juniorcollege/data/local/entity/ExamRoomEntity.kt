package com.sollelor.juniorcollege.data.local.entity

/**
 * id defaults to 0 and remoteId to null unless the caller supplies them.
 */
data class ExamRoomEntity(
  val id: Long = 0,
  val name: String,
  val capacity: Int,
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
