package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One audit entry; [action] reads "Module · Action". */
@Entity(tableName = "audit_log")
data class AuditLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long? = null,
    val userName: String,
    val action: String,
    val details: String = "",
    val loggedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
)
