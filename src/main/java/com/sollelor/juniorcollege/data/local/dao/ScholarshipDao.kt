package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ScholarshipDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(scholarship: ScholarshipEntity)

    /**
     * Every row; the table has no soft delete.
     */
    @Query("SELECT * FROM scholarships")
    fun observeAll(): Flow<List<ScholarshipEntity>>

    /**
     * Returns null when the student has no row.
     */
    @Query("SELECT * FROM scholarships WHERE studentId = :studentId")
    suspend fun get(studentId: Long): ScholarshipEntity?

    @Query("UPDATE scholarships SET remoteId = :remoteId WHERE studentId = :studentId")
    suspend fun setRemoteId(studentId: Long, remoteId: String)

    /**
     * All rows, for sync.
     */
    @Query("SELECT * FROM scholarships")
    suspend fun getAllForSync(): List<ScholarshipEntity>
}
