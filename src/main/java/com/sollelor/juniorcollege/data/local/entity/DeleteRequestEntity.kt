package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Record of a requested change or deletion and the decision taken on it.
 */
@Entity(tableName = "delete_requests", indices = [Index("uid", unique = true)])
data class DeleteRequestEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uid: String = UUID.randomUUID().toString(),
    val tableName: String,
    val rowId: String,
    val label: String,                         // human description of the affected row
    val reason: String = "",
    val module: String = "",
    val requestedBy: String = "",              // who asked for the change
    val requestedAt: Long = System.currentTimeMillis(),
    val status: String = "PENDING",
    val decidedBy: String = "",
    val decidedAt: Long = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
