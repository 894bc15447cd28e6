/*
 * Turns one pulled remote JSON row into a local lesson log and upserts it through the office DAO.
 * It maps remote class, stream, staff and section ids to local ids with the SyncMaps lookups. It
 * returns false before writing anything when the class or stream id has no local mapping, and true
 * after the upsert.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import org.json.JSONObject

/** Pull upserter for lesson_log; drops the row when a reference does not resolve. */
internal class LessonLogRowUpserter(
    private val classMaps: SyncMaps,
    private val streamMaps: SyncMaps,
    private val repository: SyncRepository,
    private val hasSection: Boolean,
    private val staffMaps: SyncMaps,
    private val sectionMaps: SyncMaps
) : suspend (JSONObject, LessonLogEntity?) -> Boolean {
    override suspend fun invoke(r: JSONObject, existing: LessonLogEntity?): Boolean {
        // Class and stream are required. Either lookup failing returns false before any DAO call,
        // so the row is dropped rather than stored half-linked.
        val localClassId = classMaps.remoteToLocal[r.optText("class_id")] ?: return false
        val localStreamId = streamMaps.remoteToLocal[r.optText("stream_id")] ?: return false
        val dao = repository.officeDao
        // Reusing the existing row's id points the upsert at that row. A uid not yet stored
        // locally gets 0.
        val id = existing?.id ?: 0L
        // getString throws when id is absent, unlike the opt reads, which fall back to defaults.
        val uid = r.getString("id")
        val date = r.optText("date", "")
        val period = r.optInt("period", 0)
        val subject = r.optText("subject", "")
        val staffUid = repository.optNullableString(r, "staff_id")
        // An absent or unmapped staff uid leaves staffId null instead of rejecting the row.
        val localStaffId = staffUid?.let { staffMaps.remoteToLocal[it] }
        val topic = r.optText("topic", "")
        val createdBy = r.optText("created_by", "")
        // A missing updated_at falls back to the current time.
        val updatedAt = r.optLong("updated_at", System.currentTimeMillis())
        val deleted = r.optBoolean("is_deleted", false)
        // With a section column, the remote section uid is mapped, and a null or unmapped one
        // becomes 0. Without the column, the existing row's section is kept, or 0 for a new row.
        val localSectionId: Long = if (hasSection) {
            val s = repository.optNullableString(r, "section_id")
            s?.let { sectionMaps.remoteToLocal[it] } ?: 0L
        } else existing?.sectionId ?: 0L
        val lessonLog = LessonLogEntity(
            id = id, uid = uid, date = date, classId = localClassId, streamId = localStreamId,
            period = period, subject = subject, staffId = localStaffId, topic = topic,
            sectionId = localSectionId, createdBy = createdBy, updatedAt = updatedAt, isDeleted = deleted
        )
        dao.upsertLesson(lessonLog)
        return true
    }
}
