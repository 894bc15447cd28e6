package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AlumniDao {
    @Upsert suspend fun upsert(entity: AlumniEntity)
    /**
     * Newest passing year first; within one year, rows sort by full_name.
     */
    @Query("SELECT * FROM alumni ORDER BY passing_year DESC, full_name") fun observeAll(): Flow<List<AlumniEntity>>
    @Query("SELECT * FROM alumni WHERE id = :id") suspend fun get(id: Long): AlumniEntity?
    @Query("SELECT * FROM alumni ORDER BY updated_at ASC") suspend fun getAllForSync(): List<AlumniEntity>
    /**
     * Stores the remote id on the local row; an unknown local id updates nothing.
     */
    @Query("UPDATE alumni SET supabase_id = :remoteId WHERE id = :id") suspend fun setRemoteId(id: Long, remoteId: String)
}
