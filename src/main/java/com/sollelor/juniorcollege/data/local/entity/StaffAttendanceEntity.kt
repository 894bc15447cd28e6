/*
 * Room row for one staff member's attendance on one date. The unique (staffId, date) index allows
 * one row per staff member per date, and the date index serves lookups by day.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One staff member's attendance for one day; check-in/out times are epoch ms, 0 = none. */
@Entity(
    tableName = "staff_attendance",
    indices = [Index(value = ["staffId", "date"], unique = true), Index("date")],
)
/**
 * late and leftEarly are stored as given; nothing here derives them from checkInAt or checkOutAt.
 */
data class StaffAttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val staffId: Long,
    val date: String,
    val status: StaffAttendanceStatus,
    val note: String = "",
    val markedAt: Long = System.currentTimeMillis(),
    val remoteId: String? = null,
    val checkInAt: Long = 0,
    val checkOutAt: Long = 0,
    val late: Boolean = false,
    val leftEarly: Boolean = false,
)

enum class StaffAttendanceStatus { PRESENT, ABSENT, LEAVE }
