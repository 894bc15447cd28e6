/*
 * Room access to events and their photos, both soft-deleted by setting isDeleted. The observe
 * queries hide deleted rows and re-emit when their table changes, while getEvent and the sync
 * queries still return deleted rows. setEventRemoteId and setPhotoRemote store the remote ids that
 * findEventByRemoteId and findPhotoByRemoteId later look up.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.local.entity.EventPhotoEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EventDao {
    /**
     * Returns the id of the new row.
     */
    @Insert suspend fun insertEvent(e: EventEntity): Long
    /**
     * Writes the whole entity by primary key; if no row has that key, nothing changes.
     */
    @Update suspend fun updateEvent(e: EventEntity)
    @Query("SELECT * FROM events WHERE isDeleted = 0 ORDER BY eventDate DESC") fun observeEvents(): Flow<List<EventEntity>>
    /**
     * Emits null when the event is missing or soft-deleted, whereas getEvent below still returns
     * soft-deleted rows.
     */
    @Query("SELECT * FROM events WHERE id = :id AND isDeleted = 0") fun observeEvent(id: Long): Flow<EventEntity?>
    @Query("SELECT * FROM events WHERE id = :id") suspend fun getEvent(id: Long): EventEntity?
    /** Soft delete: only marks the row as deleted. */
    @Query("UPDATE events SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id") suspend fun softDeleteEvent(id: Long, deletedAt: Long = System.currentTimeMillis())

    @Insert suspend fun insertPhoto(p: EventPhotoEntity): Long
    /**
     * Emits an empty list for an event that has no live photos.
     */
    @Query("SELECT * FROM event_photos WHERE eventId = :eventId AND isDeleted = 0 ORDER BY createdAt DESC") fun observePhotos(eventId: Long): Flow<List<EventPhotoEntity>>
    /** Soft delete: only marks the photo as deleted. */
    @Query("UPDATE event_photos SET isDeleted = 1 WHERE id = :id") suspend fun softDeletePhoto(id: Long)
    /** Photo count per event, deleted photos excluded. */
    @Query("SELECT eventId AS groupId, COUNT(*) AS total FROM event_photos WHERE isDeleted = 0 GROUP BY eventId")
    fun observePhotoCounts(): Flow<List<GroupCount>>

    // ===== Sync =====
    @Query("SELECT * FROM events ORDER BY id") suspend fun getAllEventsForSync(): List<EventEntity>
    /**
     * Also matches soft-deleted events, since no isDeleted filter applies.
     */
    @Query("SELECT * FROM events WHERE remoteId = :remote LIMIT 1") suspend fun findEventByRemoteId(remote: String): EventEntity?
    @Query("UPDATE events SET remoteId = :remote WHERE id = :id") suspend fun setEventRemoteId(id: Long, remote: String)

    /**
     * Includes soft-deleted photos, ordered by id rather than by time.
     */
    @Query("SELECT * FROM event_photos ORDER BY id") suspend fun getAllPhotosForSync(): List<EventPhotoEntity>
    /**
     * As with findEventByRemoteId, soft-deleted photos match too; returns null when no photo has
     * this remote id.
     */
    @Query("SELECT * FROM event_photos WHERE remoteId = :remote LIMIT 1") suspend fun findPhotoByRemoteId(remote: String): EventPhotoEntity?
    @Query("UPDATE event_photos SET remoteId = :remote, remoteUrl = :url WHERE id = :id") suspend fun setPhotoRemote(id: Long, remote: String, url: String)
}
