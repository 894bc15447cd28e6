/*
 * Returns the DAO's stream unchanged, and on every save upserts a copy of the row with updatedAt
 * set to the current time.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.ScholarshipDao
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity

class ScholarshipRepository(private val dao: ScholarshipDao) {
    fun observeAll() = dao.observeAll()
    suspend fun save(row: ScholarshipEntity) {
        dao.upsert(row.copy(updatedAt = System.currentTimeMillis()))
    }
}
