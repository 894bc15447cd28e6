package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import kotlinx.coroutines.flow.Flow

/**
 * Messages and meetings follow the same REPLACE-upsert, live-flow, sync-dump and uid-lookup
 * pattern.
 */
@Dao
interface StaffCommsDao {
    // ---- Messages ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMessage(message: StaffMessageEntity): Long

    @Query("SELECT * FROM staff_messages WHERE isDeleted = 0 ORDER BY createdAt DESC, id DESC")
    fun observeMessages(): Flow<List<StaffMessageEntity>>

    @Query("SELECT * FROM staff_messages")
    suspend fun messagesForSync(): List<StaffMessageEntity>

    /**
     * Returns null when no message has this uid.
     */
    @Query("SELECT * FROM staff_messages WHERE uid = :remoteId")
    suspend fun findMessage(remoteId: String): StaffMessageEntity?

    /** Soft delete, stamped with the current time so the deletion syncs. */
    @Query("UPDATE staff_messages SET isDeleted = 1, updatedAt = (strftime('%s','now') * 1000) WHERE id = :id")
    suspend fun deleteMessage(id: Long)

    /** Count of messages created after [since] (epoch ms). */
    @Query("SELECT COUNT(*) FROM staff_messages WHERE isDeleted = 0 AND createdAt > :since")
    suspend fun messagesSince(since: Long): Int

    // ---- Meetings ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMeeting(meeting: StaffMeetingEntity): Long

    /**
     * Latest date first, then latest start time, with id as the final tie-break.
     */
    @Query("SELECT * FROM staff_meetings WHERE isDeleted = 0 ORDER BY date DESC, time DESC, id DESC")
    fun observeMeetings(): Flow<List<StaffMeetingEntity>>

    @Query("SELECT * FROM staff_meetings")
    suspend fun meetingsForSync(): List<StaffMeetingEntity>

    /**
     * Returns null when no meeting has this uid.
     */
    @Query("SELECT * FROM staff_meetings WHERE uid = :remoteId")
    suspend fun findMeeting(remoteId: String): StaffMeetingEntity?

    /** Meetings on [date]. */
    @Query("SELECT * FROM staff_meetings WHERE date = :date AND isDeleted = 0 ORDER BY time")
    suspend fun meetingsOn(date: String): List<StaffMeetingEntity>
}
