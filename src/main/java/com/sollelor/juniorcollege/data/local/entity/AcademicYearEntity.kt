package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A college year, e.g. "2026-27". */
@Entity(tableName = "academic_years", indices = [Index(value = ["isCurrent"])])
data class AcademicYearEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val label: String,
    val isCurrent: Boolean = false,
    /** Remote document id; null if not set. */
    val remoteId: String? = null,
)
