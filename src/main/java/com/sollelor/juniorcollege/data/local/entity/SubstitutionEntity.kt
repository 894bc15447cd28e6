package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// SUBSTITUTION ENTITIES
// ═════════════════════════════════════════════════════════════════════════════

/** One substitute entry for a specific date, period, class, and teacher */
@Entity(
    tableName = Constants.TABLE_SUBSTITUTIONS,
    indices = [
        Index(value = ["date", "period", "classId", "streamId", "sectionId"], unique = true),
        Index(value = ["date"])
    ]
)
/**
 * The ids are not foreign keys, so their values are never checked or cleared. The unique index
 * holds one row per date, period, class, stream and section.
 */
data class SubstitutionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String,
    val period: Int,
    val classId: Long,
    val streamId: Long,
    val originalStaffId: Long? = null,
    val substituteStaffId: Long,
    val note: String = "",
    val createdBy: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val sectionId: Long = 0
)
