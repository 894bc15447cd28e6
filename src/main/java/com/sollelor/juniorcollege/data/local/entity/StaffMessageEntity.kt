package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The unique index lets no two rows share a uid, though each new instance draws a fresh random one
 * by default.
 */
@Entity(tableName = "staff_messages", indices = [Index("uid", unique = true)])
data class StaffMessageEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Stable identity
    val uid: String = UUID.randomUUID().toString(),

    val title: String = "",
    val body: String,
    val sentBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),

    // ── Push delivery tracking ─────────────────────────────
    val pushStatus: String = "",
    val pushCount: Int = 0,

    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
