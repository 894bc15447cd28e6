/*
 * Lists exam rooms and saves or flags them through ExamRoomDao, setting updatedAt on each write
 * and matching rooms by trimmed name.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.ExamRoomDao
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import kotlinx.coroutines.flow.Flow

class ExamRoomRepository(private val dao: ExamRoomDao) {

    fun observeAll(): Flow<List<ExamRoomEntity>> = dao.observeAll()

    suspend fun upsert(name: String, capacity: Int, existing: ExamRoomEntity? = null) {
        val normalized = name.trim()
        // Uses the passed room first, then an existing room with the same trimmed name, else a new
        // one, so saving an existing name updates that row.
        val target = (existing ?: dao.findByName(normalized) ?: ExamRoomEntity(name = normalized, capacity = capacity))
            .copy(name = normalized, capacity = capacity, updatedAt = System.currentTimeMillis())
        dao.upsert(target)
    }

    /**
     * Deleting writes the row back with isDeleted set rather than removing it.
     */
    suspend fun delete(room: ExamRoomEntity) {
        dao.upsert(room.copy(isDeleted = true, updatedAt = System.currentTimeMillis()))
    }
}
