package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BoardResultDao {
    @Upsert suspend fun upsert(entity: BoardResultEntity)
    /**
     * Sorted by the student's board name only, so rows sharing a board name come in no fixed order.
     */
    @Query("SELECT * FROM board_results ORDER BY (SELECT boardName FROM students WHERE students.id = board_results.studentId)") fun observeAll(): Flow<List<BoardResultEntity>>
    @Query("SELECT * FROM board_results WHERE studentId = :id") suspend fun get(id: Long): BoardResultEntity?
    @Query("SELECT * FROM board_results ORDER BY updatedAt ASC") suspend fun getAllForSync(): List<BoardResultEntity>
    /**
     * Records the remote id for a local row; an unknown local id updates nothing.
     */
    @Query("UPDATE board_results SET remoteId = :remoteId WHERE studentId = :id") suspend fun setRemoteId(id: Long, remoteId: String)
}
