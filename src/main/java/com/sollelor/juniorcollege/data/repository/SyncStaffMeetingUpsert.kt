/*
 * Builds a staff meeting row from a cloud JSON record and upserts it through staffCommsDao,
 * returning true once the call completes.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import org.json.JSONObject

/**
 * Reusing existing?.id keeps the upsert on the same local row, and 0 is passed when there is none.
 * A missing "id" throws. Each optText call names its own fallback, such as "Staff meeting" for
 * title. A missing updated_at becomes the current time.
 */
internal suspend fun SyncRepository.upsertStaffMeeting(r: JSONObject, existing: StaffMeetingEntity?) = staffCommsDao.upsertMeeting(
    StaffMeetingEntity(
        id = existing?.id ?: 0,
        uid = r.getString("id"),
        date = r.optText("date", ""),
        time = r.optText("time", ""),
        title = r.optText("title", "Staff meeting"),
        venue = r.optText("venue", ""),
        agenda = r.optText("agenda", ""),
        present = r.optText("present", ""),
        absent = r.optText("absent", ""),
        minutes = r.optText("minutes", ""),
        createdBy = r.optText("created_by", ""),
        updatedAt = r.optLong("updated_at", System.currentTimeMillis()),
        isDeleted = r.optBoolean("is_deleted", false)
    )
).let { true }
