/*
 * Stores an exam room's name and seat capacity as an exam_rooms row.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on name allows at most one row per name.
 */
@Entity(tableName = "exam_rooms", indices = [Index(value = ["name"], unique = true)])
data class ExamRoomEntity(
  @PrimaryKey(autoGenerate = true) val id: Long = 0,
  val name: String,
  val capacity: Int,
  val updatedAt: Long = System.currentTimeMillis(),
  val isDeleted: Boolean = false,
  val remoteId: String? = null
)
