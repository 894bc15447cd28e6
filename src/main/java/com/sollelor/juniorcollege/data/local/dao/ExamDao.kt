package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.ExamRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExamDao {
    /**
     * Plain insert aborts on a primary key clash, unlike upsert, which replaces the row.
     */
    @Insert suspend fun add(e: ExamRecordEntity): Long
    @Update suspend fun update(e: ExamRecordEntity)
    /**
     * Soft-deleted records are hidden; the most recent examDate comes first.
     */
    @Query("SELECT * FROM exam_records WHERE studentId = :studentId AND isDeleted = 0 ORDER BY examDate DESC") fun observeForStudent(studentId: Long): Flow<List<ExamRecordEntity>>
    /** Soft delete: only marks the row as deleted. */
    @Query("UPDATE exam_records SET isDeleted = 1, updatedAt = :deletedAt WHERE id = :id") suspend fun softDelete(id: Long, deletedAt: Long = System.currentTimeMillis())

    // ===== Sync =====
    @Query("SELECT * FROM exam_records ORDER BY id") suspend fun getAllForSync(): List<ExamRecordEntity>
    /**
     * Also matches soft-deleted records, since no isDeleted filter applies.
     */
    @Query("SELECT * FROM exam_records WHERE remoteId = :remote LIMIT 1") suspend fun findByRemoteId(remote: String): ExamRecordEntity?
    @Upsert suspend fun upsert(entity: ExamRecordEntity)
    /**
     * Records the remote id; an unknown local id updates nothing.
     */
    @Query("UPDATE exam_records SET remoteId = :remote WHERE id = :id") suspend fun setRemoteId(id: Long, remote: String)
}
