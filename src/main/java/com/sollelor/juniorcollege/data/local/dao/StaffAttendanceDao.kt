/*
 * Keeps per-day staff attendance rows: REPLACE upserts, one row or a batch, live flows by date, by
 * staff member or by date range, and sync helpers that dump every row, count rows not yet
 * uploaded, and set or find remote ids.
 */
package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StaffAttendanceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(attendance: StaffAttendanceEntity): Long

    /**
     * There is no isDeleted filter or ORDER BY, so every row for the date is emitted in the order
     * SQLite returns.
     */
    @Query("SELECT * FROM staff_attendance WHERE date = :date")
    fun observeForDate(date: String): Flow<List<StaffAttendanceEntity>>

    /** Full history for one staff member. */
    @Query("SELECT * FROM staff_attendance WHERE staffId = :staffId ORDER BY date DESC")
    fun observeHistoryForStaff(staffId: Long): Flow<List<StaffAttendanceEntity>>

    /**
     * BETWEEN compares text and includes both ends, so the bounds must share the date column's
     * sortable form, such as year-month-day.
     */
    @Query("SELECT * FROM staff_attendance WHERE date BETWEEN :start AND :end")
    fun observeRange(start: String, end: String): Flow<List<StaffAttendanceEntity>>

    /**
     * LIMIT 1 returns a single row even if several share the staff member and date; returns null
     * when none matches.
     */
    @Query("SELECT * FROM staff_attendance WHERE staffId = :staffId AND date = :date LIMIT 1")
    suspend fun findByStaffAndDate(staffId: Long, date: String): StaffAttendanceEntity?

    @Query("SELECT * FROM staff_attendance")
    suspend fun getAllForSync(): List<StaffAttendanceEntity>

    /**
     * A value above 0 means this staff member has rows not yet uploaded (no remoteId yet).
     */
    @Query("SELECT COUNT(*) FROM staff_attendance WHERE staffId = :staffId AND remoteId IS NULL")
    suspend fun countPendingUpload(staffId: Long): Int

    /**
     * REPLACE applies row by row, so a clashing row in the batch overwrites the stored one instead
     * of failing the whole list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<StaffAttendanceEntity>)

    /**
     * Once remoteId is set, the row no longer counts in countPendingUpload.
     */
    @Query("UPDATE staff_attendance SET remoteId = :remoteId WHERE id = :id")
    suspend fun setRemoteId(id: Long, remoteId: String)

    @Query("SELECT * FROM staff_attendance WHERE remoteId = :remoteId LIMIT 1")
    suspend fun findByRemoteId(remoteId: String): StaffAttendanceEntity?
}
