package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.BoardResultDao
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import kotlinx.coroutines.flow.Flow

/** Board-exam results, one row per student. */
class BoardResultRepository(private val dao: BoardResultDao) {

    fun observeAll(): Flow<List<BoardResultEntity>> = dao.observeAll()

    /** Stamps updatedAt; a row saved without a remoteId keeps the stored one. */
    suspend fun save(e: BoardResultEntity) {
        val remoteId = e.remoteId ?: dao.get(e.studentId)?.remoteId
        dao.upsert(e.copy(updatedAt = System.currentTimeMillis(), remoteId = remoteId))
    }
}
