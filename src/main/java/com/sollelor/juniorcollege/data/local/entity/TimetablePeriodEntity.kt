/*
 * Defines one Room row per timetable period, holding its label, start and end times, and a
 * soft-delete flag.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The period number is the key, so each number keeps one row even when soft-deleted.
 */
@Entity(tableName = "timetable_periods")
data class TimetablePeriodEntity(
    @PrimaryKey val number: Int,
    val label: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false
)
