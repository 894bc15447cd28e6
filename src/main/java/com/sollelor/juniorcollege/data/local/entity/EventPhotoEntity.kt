/*
 * Room row for a photo tied to an event by eventId. An id of 0 lets Room assign the key on insert,
 * and createdAt defaults to the time the object is built.
 */
package com.sollelor.juniorcollege.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event_photos")
data class EventPhotoEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val eventId: Long,
    val localUri: String = "",
    val remoteUrl: String? = null,
    val addedBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val isDeleted: Boolean = false,
    val remoteId: String? = null
)
