/*
 * Room access to alumni rows keyed by studentId: upsert writes, observeAll and get read, and the
 * sync pair lists every row oldest update first, then records a remote id on one student's row.
 */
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
     * Newest passing year first; within one year, rows sort by the student's name.
     */
    @Query("SELECT * FROM alumni ORDER BY passingYear DESC, (SELECT studentName FROM students WHERE students.id = alumni.studentId)") fun observeAll(): Flow<List<AlumniEntity>>
    @Query("SELECT * FROM alumni WHERE studentId = :id") suspend fun get(id: Long): AlumniEntity?
    @Query("SELECT * FROM alumni ORDER BY updatedAt ASC") suspend fun getAllForSync(): List<AlumniEntity>
    /**
     * Matches by studentId, so an id with no alumni row updates nothing.
     */
    @Query("UPDATE alumni SET remoteId = :remoteId WHERE studentId = :id") suspend fun setRemoteId(id: Long, remoteId: String)
}
