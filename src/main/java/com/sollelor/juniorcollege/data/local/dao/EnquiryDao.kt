package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EnquiryDao {
    @Upsert suspend fun upsert(entity: EnquiryEntity): Long
    /**
     * Deleted rows are left out. Ordered by enquiry date, then createdAt, so later edits of other
     * fields never move an enquiry in the list.
     */
    @Query("SELECT * FROM enquiries WHERE isDeleted = 0 ORDER BY enquiryDate DESC, createdAt DESC") fun observeAll(): Flow<List<EnquiryEntity>>
    /**
     * Null when no enquiry has this id.
     */
    @Query("SELECT * FROM enquiries WHERE id = :id") suspend fun get(id: Long): EnquiryEntity?
    @Query("SELECT * FROM enquiries ORDER BY updatedAt ASC") suspend fun getAllForSync(): List<EnquiryEntity>
    /** Count of rows changed since the given time. */
    @Query("SELECT COUNT(*) FROM enquiries WHERE updatedAt > :since") suspend fun countChangedSince(since: Long): Int
    /** Live count of open enquiries whose follow-up is due on or before [today] (yyyy-MM-dd). */
    @Query("SELECT COUNT(*) FROM enquiries WHERE isDeleted = 0 AND status IN ('ENQUIRY', 'CONFIRMED', 'SAMS_SUBMITTED', 'SELECTED') AND followUpDate != '' AND followUpDate <= :today") fun observeFollowUpsDueCount(today: String): Flow<Int>
    /**
     * Returns null when no enquiry has this uid. If several share it, LIMIT 1 without ORDER BY
     * returns any one of them.
     */
    @Query("SELECT * FROM enquiries WHERE uid = :uid LIMIT 1") suspend fun findByUid(uid: String): EnquiryEntity?
}
