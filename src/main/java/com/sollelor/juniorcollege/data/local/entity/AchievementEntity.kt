package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An achievement / activity entry for a student.
 *
 * [uid] is client-generated, so the row has a stable key independent of its
 * Room id.
 */
@Entity(
    tableName = "achievements",
    indices = [Index("studentId"), Index("uid", unique = true)],
)
/**
 * The unique index on uid rejects a second row with the same uid. Each construction without an
 * explicit uid gets a fresh UUID, so pass the stored uid when rebuilding an existing entry.
 */
data class AchievementEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uid: String = java.util.UUID.randomUUID().toString(),
    val studentId: Long,
    val date: String,
    val title: String,
    val category: String = "Other",
    val level: String = "",
    val position: String = "",
    val notes: String = "",
    /** Who logged the entry; '' if unknown. */
    val createdBy: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    /** Soft-delete marker. */
    val isDeleted: Boolean = false,
)
