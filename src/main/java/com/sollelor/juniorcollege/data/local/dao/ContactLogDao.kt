package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import kotlinx.coroutines.flow.Flow

/** Persistence for the contact log and its follow-ups. */
@Dao
interface ContactLogDao {
    @Upsert suspend fun upsert(entity: ContactLogEntity)

    @Query("SELECT * FROM contact_log WHERE student_id = :studentId ORDER BY contacted_at DESC")
    fun observeForStudent(studentId: Long): Flow<List<ContactLogEntity>>

    /**
     * Open follow-ups without a due time are left out. The rest come earliest due first.
     */
    @Query("SELECT * FROM contact_log WHERE follow_up_status = 'OPEN' AND follow_up_due_at IS NOT NULL ORDER BY follow_up_due_at ASC")
    fun observeOpenFollowUps(): Flow<List<ContactLogEntity>>

    /**
     * Counts open follow-ups with any due time, past or future. The due time is never compared
     * with the current time.
     */
    @Query("SELECT COUNT(*) FROM contact_log WHERE follow_up_status = 'OPEN' AND follow_up_due_at IS NOT NULL AND assigned_staff_uid = :uid")
    fun observeFollowUpsDueCount(uid: String): Flow<Int>

    /**
     * Strictly later than since, so a row stamped exactly at since is skipped.
     */
    @Query("SELECT COUNT(*) FROM contact_log WHERE updated_at > :since") suspend fun countChangedSince(since: Long): Int

    /**
     * All three values must match exactly. The status is compared as passed in, not fixed to OPEN.
     */
    @Query("SELECT COUNT(*) FROM contact_log WHERE student_id = :studentId AND contact_type = :type AND follow_up_status = :status")
    suspend fun countFor(studentId: Long, type: String, status: String): Int

    @Query("SELECT * FROM contact_log WHERE uid = :uid LIMIT 1") suspend fun findByUid(uid: String): ContactLogEntity?

    @Query("SELECT * FROM contact_log ORDER BY updated_at ASC") suspend fun getAllForSync(): List<ContactLogEntity>
}
