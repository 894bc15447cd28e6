/*
 * Reads alumni rows from the DAO and upserts them stamped with the current time.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AlumniDao
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity

class AlumniRepository(private val dao: AlumniDao) {

    fun observeAll() = dao.observeAll()

    suspend fun save(row: AlumniEntity) {
        // The caller's row stays unchanged; only the copy is stored.
        dao.upsert(row.copy(updatedAt = System.currentTimeMillis()))
    }
}
