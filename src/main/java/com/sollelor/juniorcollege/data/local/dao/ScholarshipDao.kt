package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ScholarshipDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsert(scholarship: ScholarshipEntity): Long

    /**
     * nextExamDate IS NULL sorts 0 before 1, so dated scholarships come first, soonest first, and
     * undated ones last.
     */
    @Query("SELECT * FROM scholarships WHERE isDeleted = 0 ORDER BY nextExamDate IS NULL, nextExamDate")
    fun observeAll(): Flow<List<ScholarshipEntity>>

    /**
     * Returns null when no row has this id. Soft-deleted rows are included.
     */
    @Query("SELECT * FROM scholarships WHERE id = :id")
    suspend fun get(id: Long): ScholarshipEntity?

    @Query("UPDATE scholarships SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    /**
     * All rows, deleted or not, for sync.
     */
    @Query("SELECT * FROM scholarships")
    suspend fun getAllForSync(): List<ScholarshipEntity>
}
