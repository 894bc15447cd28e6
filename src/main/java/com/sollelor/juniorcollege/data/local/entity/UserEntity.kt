package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Timestamps default to the clock at construction; copy() keeps the existing values unless they
 * are passed again.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val username: String,
    /** Hashed password, never plain text */
    val passwordHash: String,
    val role: UserRole,
    val fullName: String,
    val isActive: Boolean = true,
    val mustChangePassword: Boolean = false,
    val updatedAt: Long = System.currentTimeMillis(),
    /** Remote id, null when there is none */
    val remoteId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    /** True when [passwordHash] was changed locally and not yet uploaded. */
    val passwordPendingUpload: Boolean = false,
    /** Granted module keys; blank = none. */
    val modules: String = "",
    /** Epoch ms of the last sign-out. 0 = none. */
    val signedOutAt: Long = 0L,
)
