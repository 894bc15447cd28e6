package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Streams — every stream belongs to a course via [courseId].
 */
@Entity(tableName = "streams")
data class StreamEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val courseId: Long,
    val remoteId: String? = null,
)
