package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.AuditLogDao
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import kotlinx.coroutines.flow.Flow

/** The audit log: who did what, newest first. */
class AuditRepository(private val dao: AuditLogDao) {

    /** Records one entry under [actorName] (and [actorId] when known). */
    suspend fun record(actorId: Long?, actorName: String, action: String, details: String) {
        dao.insert(AuditLogEntity(userId = actorId, userName = actorName, action = action, details = details))
    }

    fun observeRecent(): Flow<List<AuditLogEntity>> = dao.observeRecent()
}
