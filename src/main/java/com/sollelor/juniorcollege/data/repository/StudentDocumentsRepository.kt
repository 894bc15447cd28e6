/*
 * Reads and writes one documents row per student through the StudentDocumentsDao. save stamps
 * updatedAt with the current time on a copy of the row and upserts it, so the row is created or
 * replaced.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.StudentDocumentsDao
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import kotlinx.coroutines.flow.Flow

class StudentDocumentsRepository(private val dao: StudentDocumentsDao) {

    fun observe(studentId: Long): Flow<StudentDocumentsEntity?> = dao.observe(studentId)

    fun observeAll(): Flow<List<StudentDocumentsEntity>> = dao.observeAll()

    suspend fun get(studentId: Long): StudentDocumentsEntity? = dao.get(studentId)

    suspend fun save(row: StudentDocumentsEntity) {
        dao.upsert(row.copy(updatedAt = System.currentTimeMillis()))
    }
}
