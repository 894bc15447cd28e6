package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A section of a class, e.g. "A". */
@Entity(tableName = "sections")
data class SectionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** Remote document id; null if not set. */
    val remoteId: String? = null,
)
