package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Uniqueness covers class, stream, section, day and period, so soft-deleted rows still hold their
 * slot.
 */
@Entity(
    tableName = "timetable_entries",
    indices = [Index(value = ["classId", "streamId", "sectionId", "day", "period"], unique = true), Index("staffId")],
)
data class TimetableEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val classId: Long,
    val streamId: Long,
    val day: Int,
    val period: Int,
    val subject: String = "",
    val staffId: Long? = null,
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val sectionId: Long = 0L,
    /** Comma-separated teacher ids. Empty = fall back to staffId. */
    val staffIds: String = "",
    /** Comma-separated ids of the teachers marked SS in this cell. */
    val ssIds: String = "",
) {
    /** The full, ordered teacher list for this cell (resolves the staffId fallback). */
    fun teachers(): List<Long> =
        staffIds.split(",").mapNotNull { it.trim().toLongOrNull() }
            .ifEmpty { listOfNotNull(staffId) }

    /** Ids of the teachers marked SS in this cell. */
    fun ssTeachers(): Set<Long> =
        ssIds.split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()

    /**
     * The subject label shown beside this teacher. A teacher marked SS is labelled
     * "SS"; otherwise the agreed subject is shown. The agreed subject is derived from
     * [subject] by dropping its SS token, falling back to [subject] if nothing remains.
     */
    fun subjectOf(teacher: Long?): String =
        if (teacher != null && teacher in ssTeachers()) SS
        else subject.split("/").map { it.trim() }
            .filter { it.isNotEmpty() && !it.equals(SS, ignoreCase = true) }
            .joinToString(" / ").ifBlank { subject }

    companion object {
        /**
         * Parsing matches this token case-insensitively, but it is always written back in upper
         * case.
         */
        const val SS = "SS"

        /**
         * Merges a [subject] with the SS flag: appends a single "SS" token when
         * [hasSs] is set (and one isn't already present), drops it when cleared.
         */
        fun subjectWithSs(subject: String, hasSs: Boolean): String {
            // Any existing SS token in any case is dropped, along with blank parts, so repeated
            // toggling never stacks tokens.
            val parts = subject.split("/").map { it.trim() }
                .filter { it.isNotEmpty() && !it.equals(SS, ignoreCase = true) }
            // Example: "Physics / ss /" gives "Physics / SS" when set and "Physics" when cleared.
            // An empty subject with the flag set becomes "SS".
            return (if (hasSs) parts + SS else parts).joinToString(" / ")
        }
    }
}
