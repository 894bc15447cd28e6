package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A lesson log: one entry per class + stream + period + date.
 */
@Entity(
    tableName = "lesson_logs",
    indices = [
        Index("uid", unique = true),
        Index("date"),
    ],
)
/**
 * The unique index on uid makes a second insert of the same log conflict.
 */
data class LessonLogEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val uid: String = UUID.randomUUID().toString(),
    val date: String,
    val classId: Long,
    val streamId: Long,
    val period: Int,
    val subject: String = "",
    val staffId: Long? = null,
    val topic: String = "",
    val sectionId: Long = 0,
    val createdBy: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
)
