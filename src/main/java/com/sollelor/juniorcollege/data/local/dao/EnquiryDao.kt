package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EnquiryDao {
    @Upsert suspend fun upsert(entity: EnquiryEntity)
    /**
     * Ordered by created_at, so later edits never move an enquiry in the list.
     */
    @Query("SELECT * FROM enquiries ORDER BY created_at DESC") fun observeAll(): Flow<List<EnquiryEntity>>
    /**
     * Null when no enquiry has this id.
     */
    @Query("SELECT * FROM enquiries WHERE id = :id") suspend fun get(id: Long): EnquiryEntity?
    @Query("SELECT * FROM enquiries ORDER BY updated_at ASC") suspend fun getAllForSync(): List<EnquiryEntity>
    /** Count of rows changed since the given time. */
    @Query("SELECT COUNT(*) FROM enquiries WHERE updated_at > :since") suspend fun countChangedSince(since: Long): Int
    /** Live count of follow-ups assigned to the given staff uid. */
    @Query("SELECT COUNT(*) FROM enquiries WHERE follow_up_date IS NOT NULL AND assigned_staff_uid = :uid") fun observeFollowUpsDueCount(uid: String): Flow<Int>
    /**
     * Returns null when no enquiry has this uid. If several share it, LIMIT 1 without ORDER BY
     * returns any one of them.
     */
    @Query("SELECT * FROM enquiries WHERE uid = :uid LIMIT 1") suspend fun findByUid(uid: String): EnquiryEntity?
}
