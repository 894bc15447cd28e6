package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.AuditLogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AuditLogDao {
    /**
     * Returns the new local row id, the id that setRemoteId expects.
     */
    @Insert suspend fun insert(entity: AuditLogEntity): Long
    /**
     * Unbounded: every entry is emitted, and a new list follows each change to audit_log.
     */
    @Query("SELECT * FROM audit_log ORDER BY loggedAt DESC") fun observeRecent(): Flow<List<AuditLogEntity>>
    /** The newest entry by any user. */
    @Query("SELECT * FROM audit_log ORDER BY loggedAt DESC LIMIT 1") fun observeLastSeen(): Flow<AuditLogEntity?>
    /** Every local entry, newest first. */
    @Query("SELECT * FROM audit_log ORDER BY loggedAt DESC") suspend fun getAllForSync(): List<AuditLogEntity>
    @Query("UPDATE audit_log SET remoteId = :remoteId WHERE id = :id") suspend fun setRemoteId(id: Long, remoteId: String)
    /**
     * Null when no local entry carries this remote id. Soft-deleted or not, any matching row
     * counts.
     */
    @Query("SELECT * FROM audit_log WHERE remoteId = :remoteId LIMIT 1") suspend fun findByRemoteId(remoteId: String): AuditLogEntity?
    /** Entry count for one user ([key] = user name) whose action matches the LIKE pattern [value]. */
    @Query("SELECT COUNT(*) FROM audit_log WHERE userName = :key AND action LIKE :value") suspend fun countBy(key: String, value: String): Int
}
