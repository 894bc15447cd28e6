package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A course, e.g. "Paramedical"; streams belong to one. */
@Entity(tableName = "courses")
data class CourseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** Remote document id; null if not set. */
    val remoteId: String? = null,
)
