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
 * All four staff tables follow one pattern: IGNORE inserts, live-only flows newest first, full
 * dumps for sync that include deleted rows, and lookup by remoteId.
 */
@Dao
interface OfficeDao {
    // ---- Staff achievements ----
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsertAchievement(achievement: AchievementEntity): Long

    /**
     * id DESC breaks ties between achievements with the same eventDate.
     */
    @Query("SELECT * FROM staff_achievements WHERE isDeleted = 0 ORDER BY eventDate DESC, id DESC")
    fun observeAchievements(): Flow<List<AchievementEntity>>

    @Query("SELECT * FROM staff_achievements")
    suspend fun achievementsForSync(): List<AchievementEntity>

    /**
     * Returns null when no achievement has this remoteId, deleted rows included.
     */
    @Query("SELECT * FROM staff_achievements WHERE remoteId = :remoteId")
    suspend fun findAchievement(remoteId: String): AchievementEntity?

    // ---- Staff notices ----
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsertStaffNotice(notice: StaffNoticeEntity): Long

    /**
     * id DESC breaks ties between notices with the same createdAt.
     */
    @Query("SELECT * FROM staff_notices WHERE isDeleted = 0 ORDER BY createdAt DESC, id DESC")
    fun observeStaffNotices(): Flow<List<StaffNoticeEntity>>

    @Query("SELECT * FROM staff_notices")
    suspend fun staffNoticesForSync(): List<StaffNoticeEntity>

    @Query("SELECT * FROM staff_notices WHERE remoteId = :remoteId")
    suspend fun findStaffNotice(remoteId: String): StaffNoticeEntity?

    // ---- Leaves ----
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsertLeave(leave: LeaveRequestEntity): Long

    /**
     * Returns live leave requests only, newest first.
     */
    @Query("SELECT * FROM staff_leave_requests WHERE isDeleted = 0 ORDER BY createdAt DESC, id DESC")
    fun observeLeaves(): Flow<List<LeaveRequestEntity>>

    @Query("SELECT * FROM staff_leave_requests")
    suspend fun leavesForSync(): List<LeaveRequestEntity>

    @Query("SELECT * FROM staff_leave_requests WHERE remoteId = :remoteId")
    suspend fun findLeave(remoteId: String): LeaveRequestEntity?

    // ---- Lesson logs ----
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun upsertLesson(lesson: LessonLogEntity): Long

    /**
     * Returns live lesson logs only, newest first, with id breaking ties.
     */
    @Query("SELECT * FROM staff_lesson_logs WHERE isDeleted = 0 ORDER BY createdAt DESC, id DESC")
    fun observeLessons(): Flow<List<LessonLogEntity>>

    @Query("SELECT * FROM staff_lesson_logs")
    suspend fun lessonsForSync(): List<LessonLogEntity>

    @Query("SELECT * FROM staff_lesson_logs WHERE remoteId = :remoteId")
    suspend fun findLesson(remoteId: String): LessonLogEntity?
}
