/*
 * Wraps the office DAO for achievements, leave requests, lesson logs and staff notices. Each save
 * copies the row with updatedAt set to the current time, then upserts it. Each delete is a save of
 * a copy with isDeleted set. Observe methods return the DAO's streams unchanged. Leave saves and
 * achievement deletes also write an activity log entry.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.OfficeDao
import com.sollelor.juniorcollege.data.local.entity.AchievementEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity
import com.sollelor.juniorcollege.util.ActivityLog

class OfficeRepository(private val dao: OfficeDao) {
    fun observeAchievements() = dao.observeAchievements()
    suspend fun saveAchievement(row: AchievementEntity) = dao.upsertAchievement(row.copy(updatedAt = System.currentTimeMillis()))
    // Soft delete: the row is kept and flagged as deleted.
    suspend fun deleteAchievement(row: AchievementEntity) = saveAchievement(row.copy(isDeleted = true)).also { ActivityLog.log("notices", "Achievement deleted", row.title) }

    fun observeLeaves() = dao.observeLeaves()
    /**
     * The log entry is written only after the upsert returns, so a failed upsert logs nothing. A
     * status of "APPROVED" is logged as "Leave approved".
     */
    suspend fun saveLeave(row: LeaveRequestEntity) = dao.upsertLeave(row.copy(updatedAt = System.currentTimeMillis())).also {
        ActivityLog.log("staff", "Leave ${row.status.lowercase()}", "${row.staffName} ${row.fromDate} to ${row.toDate}")
    }

    fun observeLessons() = dao.observeLessons()
    suspend fun saveLesson(row: LessonLogEntity) = dao.upsertLesson(row.copy(updatedAt = System.currentTimeMillis()))

    fun observeStaffNotices() = dao.observeStaffNotices()
    suspend fun saveStaffNotice(row: StaffNoticeEntity) = dao.upsertStaffNotice(row.copy(updatedAt = System.currentTimeMillis()))
    /**
     * Unlike deleteAchievement, this writes no activity log entry.
     */
    suspend fun deleteStaffNotice(row: StaffNoticeEntity) = saveStaffNotice(row.copy(isDeleted = true))
}
