/*
 * Turns a stored delete request into a JSON object whose snake_case keys mirror the entity's
 * fields.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity

import org.json.JSONObject

object DeleteRequestToJson : (DeleteRequestEntity) -> JSONObject {
    override fun invoke(r: DeleteRequestEntity) = JSONObject().apply {
        // The uid, not the local row id, is sent under "id"; upsertDeleteRequest reads the same
        // key back with getString.
        put("id", r.uid)
        put("table_name", r.tableName)
        put("row_id", r.rowId)
        put("label", r.label)
        put("reason", r.reason)
        put("module", r.module)
        put("requested_by", r.requestedBy)
        put("requested_at", r.requestedAt)
        put("status", r.status)
        put("decided_by", r.decidedBy)
        put("decided_at", r.decidedAt)
        put("updated_at", r.updatedAt)
        put("is_deleted", r.isDeleted)
    }
}
