/*
 * Writes a remote achievement row into the local database, keeping the local id of the existing
 * row when one is given.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

import org.json.JSONObject

/**
 * Stores a remote achievement row locally; returns false when its student is not known locally.
 */
internal suspend fun SyncRepository.upsertRemoteAchievement(r: JSONObject, existing: AchievementEntity?, studentMaps: SyncMaps): Boolean {
        // The remote student_id is translated through remoteToLocal before anything is written.
        val studentLocalId = studentMaps.remoteToLocal[optText(r, "student_id")] ?: return false
        // Absent fields fall back to defaults: empty text, category Other, the current time for
        // updated_at and false for is_deleted; a missing id makes getString throw.
        officeDao.upsertAchievement(
            AchievementEntity(id = existing?.id ?: 0L, uid = r.getString("id"),
                studentId = studentLocalId, date = optText(r, "date", ""),
                title = optText(r, "title", ""), category = optText(r, "category", "Other"),
                level = optText(r, "level", ""), position = optText(r, "position", ""),
                notes = optText(r, "notes", ""), createdBy = optText(r, "created_by", ""),
                updatedAt = r.optLong("updated_at", System.currentTimeMillis()),
                isDeleted = r.optBoolean("is_deleted", false))
        )
        return true
    }
