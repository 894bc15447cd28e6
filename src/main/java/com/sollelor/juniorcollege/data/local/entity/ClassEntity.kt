package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A class, e.g. "1st Year". */
@Entity(tableName = "college_classes")
data class ClassEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** Remote document id; null if not set. */
    val remoteId: String? = null,
)
