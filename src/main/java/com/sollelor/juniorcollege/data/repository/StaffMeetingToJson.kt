/*
 * Serialises a staff meeting by delegating to the repository's staffMeetingJson. Unlike the lesson
 * serialiser, it never returns null.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import org.json.JSONObject

internal class StaffMeetingToJson(private val repository: SyncRepository) : (StaffMeetingEntity) -> JSONObject {
    override fun invoke(it: StaffMeetingEntity): JSONObject = repository.staffMeetingJson(it)
}
