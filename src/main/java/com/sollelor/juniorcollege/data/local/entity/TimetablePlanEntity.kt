package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A teaching assignment for a class division: which teachers teach which
 * subject, with how many periods per week.
 */
@Entity(
    tableName = "timetable_plan",
    indices = [Index(value = ["classId", "streamId", "sectionId", "subject"], unique = true)],
)
data class TimetablePlanEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val streamId: Long,
    val sectionId: Long = 0,
    val subject: String,
    val periodsPerWeek: Int = 0,
    val staffIds: String = "",            // comma-separated teacher ids
    val sortOrder: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
) {
    /**
     * Unlike the entry's list, this has no staffId fallback. Unparsable ids are skipped, so "3,
     * x,5" gives [3, 5], with order and duplicates kept.
     */
    fun teachers(): List<Long> =
        staffIds.split(",").mapNotNull { it.trim().toLongOrNull() }
}
