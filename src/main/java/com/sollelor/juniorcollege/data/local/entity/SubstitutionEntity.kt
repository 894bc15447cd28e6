package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.sollelor.juniorcollege.util.Constants

// ═════════════════════════════════════════════════════════════════════════════
// SUBSTITUTION ENTITIES
// ═════════════════════════════════════════════════════════════════════════════

/** One substitute entry for a specific date, period, class, and teacher */
@Entity(
    tableName = Constants.TABLE_SUBSTITUTIONS,
    foreignKeys = [
        ForeignKey(
            entity = ClassEntity::class,
            parentColumns = ["id"],
            childColumns = ["classId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = StaffEntity::class,
            parentColumns = ["id"],
            childColumns = ["substituteStaffId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["classId", "streamId", "date", "period"]),
        Index(value = ["substituteStaffId"])
    ]
)
/**
 * Deleting the class or the substitute staff member cascades to this row. originalStaffId,
 * streamId and sectionId have no foreign key, so their values are never checked or cleared. The
 * composite index is not unique, so one class/stream/date/period slot may hold several rows.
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
