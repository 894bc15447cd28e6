/*
 * Stores notices through plain inserts and whole-row updates, with live flows of undeleted notices
 * newest first, lookups by id or remote id, and a full dump plus remote-id setter for sync.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoticeDao {
    /**
     * Uses the default ABORT strategy, so a clashing key throws instead of replacing.
     */
    @Insert
    suspend fun insert(notice: NoticeEntity): Long

    @Query("SELECT * FROM notices WHERE isDeleted = 0 ORDER BY createdAt DESC")
    fun observeNotices(): Flow<List<NoticeEntity>>

    /**
     * There is no isDeleted filter, so a soft-deleted notice is still returned.
     */
    @Query("SELECT * FROM notices WHERE id = :id")
    suspend fun getNotice(id: Long): NoticeEntity?

    @Update
    suspend fun update(notice: NoticeEntity)

    /**
     * limit caps how many newest notices are emitted; SQLite treats a negative LIMIT as no limit.
     */
    @Query("SELECT * FROM notices WHERE isDeleted = 0 ORDER BY createdAt DESC LIMIT :limit")
    fun observeLatest(limit: Int): Flow<List<NoticeEntity>>

    @Query("SELECT * FROM notices WHERE remoteId = :remoteId")
    suspend fun findByRemoteId(remoteId: String): NoticeEntity?

    @Query("SELECT * FROM notices")
    suspend fun getAllForSync(): List<NoticeEntity>

    /**
     * The row is flagged, not removed; the new updatedAt queues it for upload. deletedAt defaults
     * to now in epoch milliseconds.
     */
    @Query("UPDATE notices SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDelete(id: Long, deletedAt: Long = System.currentTimeMillis())

    /**
     * Only remoteId changes; updatedAt is left as it was.
     */
    @Query("UPDATE notices SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)
}
