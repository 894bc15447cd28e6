package com.sollelor.juniorcollege.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sollelor.juniorcollege.data.local.entity.AchievementEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import kotlinx.coroutines.flow.Flow

/**
 * All four staff tables follow one pattern: REPLACE upserts, live-only flows newest first, full
 * dumps for sync that include deleted rows, and lookup by uid.
 */
@Dao
interface OfficeDao {
    // ---- Staff achievements ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAchievement(achievement: AchievementEntity): Long

    /**
     * id DESC breaks ties between achievements with the same date.
     */
    @Query("SELECT * FROM achievements WHERE isDeleted = 0 ORDER BY date DESC, id DESC")
    fun observeAchievements(): Flow<List<AchievementEntity>>

    @Query("SELECT * FROM achievements")
    suspend fun achievementsForSync(): List<AchievementEntity>

    /**
     * Returns null when no achievement has this uid, deleted rows included.
     */
    @Query("SELECT * FROM achievements WHERE uid = :remoteId")
    suspend fun findAchievement(remoteId: String): AchievementEntity?

    // ---- Staff notices ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStaffNotice(notice: StaffNoticeEntity): Long

    /**
     * id DESC breaks ties between notices with the same date.
     */
    @Query("SELECT * FROM staff_notices WHERE isDeleted = 0 ORDER BY date DESC, id DESC")
    fun observeStaffNotices(): Flow<List<StaffNoticeEntity>>

    @Query("SELECT * FROM staff_notices")
    suspend fun staffNoticesForSync(): List<StaffNoticeEntity>

    @Query("SELECT * FROM staff_notices WHERE uid = :remoteId")
    suspend fun findStaffNotice(remoteId: String): StaffNoticeEntity?

    // ---- Leaves ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLeave(leave: LeaveRequestEntity): Long

    /**
     * Returns live leave requests only, newest first.
     */
    @Query("SELECT * FROM leave_requests WHERE isDeleted = 0 ORDER BY fromDate DESC, id DESC")
    fun observeLeaves(): Flow<List<LeaveRequestEntity>>

    @Query("SELECT * FROM leave_requests")
    suspend fun leavesForSync(): List<LeaveRequestEntity>

    @Query("SELECT * FROM leave_requests WHERE uid = :remoteId")
    suspend fun findLeave(remoteId: String): LeaveRequestEntity?

    // ---- Lesson logs ----
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLesson(lesson: LessonLogEntity): Long

    /**
     * Returns live lesson logs only, newest first, with id breaking ties.
     */
    @Query("SELECT * FROM lesson_logs WHERE isDeleted = 0 ORDER BY date DESC, id DESC")
    fun observeLessons(): Flow<List<LessonLogEntity>>

    @Query("SELECT * FROM lesson_logs")
    suspend fun lessonsForSync(): List<LessonLogEntity>

    @Query("SELECT * FROM lesson_logs WHERE uid = :remoteId")
    suspend fun findLesson(remoteId: String): LessonLogEntity?
}
