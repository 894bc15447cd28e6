package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * StaffMeetingEntity
 *
 * One staff meeting held on [date]. Attendance is stored as newline-separated
 * staff names.
 */
@Entity(tableName = "staff_meetings", indices = [Index("uid", unique = true), Index("date")])
data class StaffMeetingEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Stable identity.
    val uid: String = UUID.randomUUID().toString(),

    val date: String,

    val time: String = "",

    val title: String = "Staff meeting",

    val venue: String = "",

    /** Agenda / what was discussed. */
    val agenda: String = "",

    /** Newline-separated staff names who attended. */
    val present: String = "",

    /** Newline-separated staff names marked absent. */
    val absent: String = "",

    val minutes: String = "",

    val createdBy: String = "",

    val updatedAt: Long = System.currentTimeMillis(),

    val isDeleted: Boolean = false
) {
    /** Non-blank attendee names split from the newline-separated column. */
    fun presentList(): List<String> =
        present.lines().map { it.trim() }.filter { it.isNotEmpty() }

    /** Non-blank absent names split from the newline-separated column. */
    fun absentList(): List<String> =
        absent.lines().map { it.trim() }.filter { it.isNotEmpty() }
}
