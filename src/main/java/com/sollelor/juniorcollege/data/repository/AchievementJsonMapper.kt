/*
 * Turns a local achievement into the remote JSON shape, sending its uid as the id and the
 * student's remote id in place of the local one.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

import org.json.JSONObject

internal class AchievementJsonMapper(private val studentMaps: SyncMaps) : (AchievementEntity) -> JSONObject? {
    override fun invoke(a: AchievementEntity): JSONObject? {
        // A student missing from the map makes the whole row unsendable, so null is returned.
        val sRemote = studentMaps.localToRemote[a.studentId] ?: return null
        return JSONObject().apply {
            put("id", a.uid); put("student_id", sRemote); put("date", a.date)
            put("title", a.title); put("category", a.category); put("level", a.level)
            put("position", a.position); put("notes", a.notes); put("created_by", a.createdBy)
            put("updated_at", a.updatedAt); put("is_deleted", a.isDeleted)
        }
    }
}
