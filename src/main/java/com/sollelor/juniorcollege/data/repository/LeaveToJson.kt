/*
 * Turns a leave request into a JSON object, mapping its local staff id to a remote id through the
 * given SyncMaps. The leave_type key is written only when hasType is set, so one converter serves
 * payloads with or without that column.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity

import org.json.JSONObject

class LeaveToJson(
    private val hasType: Boolean,
    private val staffMaps: SyncMaps
) : (LeaveRequestEntity) -> JSONObject {
    override fun invoke(l: LeaveRequestEntity): JSONObject = JSONObject().apply {
        put("id", l.uid)
        // Local staff id is sent as its remote id, or null when unknown.
        put("staff_id", l.staffId?.let { staffMaps.localToRemote[it.toLong()] } ?: JSONObject.NULL)
        put("staff_name", l.staffName)
        put("from_date", l.fromDate)
        put("to_date", l.toDate)
        put("reason", l.reason)
        put("status", l.status)
        put("applied_by", l.appliedBy)
        put("decided_by", l.decidedBy)
        put("decided_at", l.decidedAt)
        put("updated_at", l.updatedAt)
        put("is_deleted", l.isDeleted)
        // When hasType is false the key is left out completely rather than sent as null.
        if (hasType) put("leave_type", l.leaveType)
    }
}
