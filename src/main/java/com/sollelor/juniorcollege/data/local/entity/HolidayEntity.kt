package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A holiday, keyed by its yyyy-MM-dd date. */
@Entity(tableName = "holidays")
data class HolidayEntity(
    @PrimaryKey val date: String,
    val note: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
)
