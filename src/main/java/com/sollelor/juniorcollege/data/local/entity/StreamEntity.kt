package com.sollelor.juniorcollege.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Streams — every stream belongs to a course via [courseId].
 */
@Entity(tableName = "streams")
data class StreamEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    @ColumnInfo(name = "course_id") val courseId: Long,
    @ColumnInfo(name = "remote_id") val remoteId: String? = null,
)
