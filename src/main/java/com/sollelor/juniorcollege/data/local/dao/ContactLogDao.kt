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

    @Query("SELECT * FROM contact_logs WHERE studentId = :studentId ORDER BY contactDate DESC")
    fun observeForStudent(studentId: Long): Flow<List<ContactLogEntity>>

    /**
     * Open follow-ups without a due time are left out. The rest come earliest due first.
     */
    @Query("SELECT * FROM contact_logs WHERE followUpDone = 0 AND followUpDate != '' ORDER BY followUpDate ASC")
    fun observeOpenFollowUps(): Flow<List<ContactLogEntity>>

    /**
     * Counts open follow-ups due on or before [today] (yyyy-MM-dd); overdue ones count too.
     */
    @Query("SELECT COUNT(*) FROM contact_logs WHERE followUpDone = 0 AND followUpDate != '' AND followUpDate <= :today")
    fun observeFollowUpsDueCount(today: String): Flow<Int>

    /**
     * Strictly later than since, so a row stamped exactly at since is skipped.
     */
    @Query("SELECT COUNT(*) FROM contact_logs WHERE updatedAt > :since") suspend fun countChangedSince(since: Long): Int

    /**
     * All three values must match exactly: entries for one student on one date with one reason.
     */
    @Query("SELECT COUNT(*) FROM contact_logs WHERE studentId = :studentId AND contactDate = :date AND reason = :reason")
    suspend fun countFor(studentId: Long, date: String, reason: String): Int

    @Query("SELECT * FROM contact_logs WHERE uid = :uid LIMIT 1") suspend fun findByUid(uid: String): ContactLogEntity?

    @Query("SELECT * FROM contact_logs ORDER BY updatedAt ASC") suspend fun getAllForSync(): List<ContactLogEntity>
}
