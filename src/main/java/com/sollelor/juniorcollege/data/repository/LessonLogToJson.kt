/*
 * Builds the remote JSON for a local lesson log, translating local class, stream, staff and
 * section ids back to remote uids through the SyncMaps. It returns null, so no payload is
 * produced, while the class or stream has no remote mapping yet.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import org.json.JSONObject

/** Serialises a lesson to remote JSON; returns null when a class/stream uid is unknown yet. */
internal class LessonLogToJson(
    private val classMaps: SyncMaps,
    private val streamMaps: SyncMaps,
    private val hasSection: Boolean,
    private val sectionMaps: SyncMaps,
    private val staffMaps: SyncMaps
) : (LessonLogEntity) -> JSONObject? {
    override fun invoke(it: LessonLogEntity): JSONObject? {
        val remoteClassId = classMaps.localToRemote[it.classId] ?: return null
        val remoteStreamId = streamMaps.localToRemote[it.streamId] ?: return null
        return JSONObject().apply {
            put("id", it.uid)
            put("date", it.date)
            put("class_id", remoteClassId)
            put("stream_id", remoteStreamId)
            put("period", it.period)
            put("subject", it.subject)
            // A null or unmapped staff id is sent as JSON null.
            put("staff_id", it.staffId?.let { lid -> staffMaps.localToRemote[lid] } ?: JSONObject.NULL)
            put("topic", it.topic)
            put("created_by", it.createdBy)
            put("updated_at", it.updatedAt)
            put("is_deleted", it.isDeleted)
            // section_id is included only when hasSection is set, and an unmapped section id is
            // sent as JSON null.
            if (hasSection) put("section_id", sectionMaps.localToRemote[it.sectionId] ?: JSONObject.NULL)
        }
    }
}
