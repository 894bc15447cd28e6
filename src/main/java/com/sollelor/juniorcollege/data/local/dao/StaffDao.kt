/*
 * Room access for the staff table. observeAll streams live rows that are not soft-deleted for
 * display, and get, insert, update and softDelete serve edits. The sync methods read every row,
 * including soft-deleted ones, and link local ids to remote ids.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StaffDao {

    /**
     * The sort ignores case, so "adams" lists before "Baker". A row flagged by softDelete drops
     * out of the next emission.
     */
    @Query("SELECT * FROM staff WHERE isDeleted = 0 ORDER BY name COLLATE NOCASE")
    fun observeAll(): Flow<List<StaffEntity>>

    /**
     * Does not check isDeleted, so a soft-deleted row is still returned. Returns null when no row
     * has the id.
     */
    @Query("SELECT * FROM staff WHERE id = :id LIMIT 1")
    suspend fun get(id: Long): StaffEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: StaffEntity): Long

    /**
     * Room matches the row by primary key. Nothing changes if no row has that id.
     */
    @Update
    suspend fun update(entity: StaffEntity)

    /**
     * Flags the row instead of removing it and bumps updatedAt. deletedAt defaults to the current
     * epoch millis.
     */
    @Query("UPDATE staff SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id")
    suspend fun softDelete(id: Long, deletedAt: Long = System.currentTimeMillis())

    // ---- sync bookkeeping ----
    @Query("SELECT * FROM staff ORDER BY updatedAt DESC")
    suspend fun getAllForSync(): List<StaffEntity>

    /**
     * Leaves updatedAt unchanged.
     */
    @Query("UPDATE staff SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    /**
     * Soft-deleted rows can match too. Returns null when no row carries the remote id.
     */
    @Query("SELECT * FROM staff WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): StaffEntity?
}
