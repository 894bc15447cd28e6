package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A lesson log: one entry per class + stream + period + date.
 */
@Entity(
    tableName = "lesson_logs",
    foreignKeys = [
        ForeignKey(ClassEntity::class, ["id"], ["classId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(StreamEntity::class, ["id"], ["streamId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(StaffEntity::class, ["id"], ["staffId"], onDelete = ForeignKey.SET_NULL),
    ],
    indices = [
        Index(value = ["classId", "streamId", "date", "period"], unique = true),
        Index("staffId"),
    ],
)
/**
 * Deleting a class or stream also deletes its logs; deleting a staff member keeps the log with
 * staffId set to null. The unique index makes a second insert for the same class, stream, date and
 * period conflict.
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
