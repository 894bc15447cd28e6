package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// SUBJECT
// ═════════════════════════════════════════════════════════════════════════════

@Entity(tableName = Constants.TABLE_SUBJECTS)
data class SubjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val stream: String,
    val category: String,
    val sortOrder: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null
)
