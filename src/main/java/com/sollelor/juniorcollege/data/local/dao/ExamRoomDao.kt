/*
 * Room access to exam rooms: REPLACE upserts, a live list of undeleted rooms sorted by name, a
 * full dump for sync, and lookups by name or remote id.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExamRoomDao {
    /**
     * REPLACE overwrites the row with the same id or name.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(room: ExamRoomEntity): Long

    /**
     * Soft-deleted rooms are filtered out, and the flow emits again whenever exam_rooms changes.
     */
    @Query("SELECT * FROM exam_rooms WHERE isDeleted = 0 ORDER BY name")
    fun observeAll(): Flow<List<ExamRoomEntity>>

    /**
     * Includes soft-deleted rows, so deletions are uploaded too.
     */
    @Query("SELECT * FROM exam_rooms")
    suspend fun getAllForSync(): List<ExamRoomEntity>

    /**
     * There is no isDeleted filter, so a deleted room can match; returns null when none does.
     */
    @Query("SELECT * FROM exam_rooms WHERE name = :name LIMIT 1")
    suspend fun findByName(name: String): ExamRoomEntity?

    @Query("SELECT * FROM exam_rooms WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): ExamRoomEntity?

    @Query("UPDATE exam_rooms SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)
}
