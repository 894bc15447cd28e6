/*
 * Builds a DeleteRequestEntity from a received JSON object and upserts it. The local id of the
 * existing row is reused when one is passed, and 0L is used otherwise.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity

import org.json.JSONObject

suspend fun SyncRepository.upsertDeleteRequest(r: JSONObject, existing: DeleteRequestEntity?): Boolean {
    deleteRequestDao.upsert(
        DeleteRequestEntity(
            id = existing?.id ?: 0L,
            uid = r.getString("id"),
            tableName = r.optText("table_name", ""),
            rowId = r.optText("row_id", ""),
            label = r.optText("label", ""),
            reason = r.optText("reason", ""),
            module = r.optText("module", ""),
            requestedBy = r.optText("requested_by", ""),
            requestedAt = r.optLong("requested_at", 0L),
            status = r.optText("status", "PENDING"),
            decidedBy = r.optText("decided_by", ""),
            decidedAt = r.optLong("decided_at", 0L),
            updatedAt = r.optLong("updated_at", System.currentTimeMillis()),
            isDeleted = r.optBoolean("is_deleted", false)
        )
    )
    // Always returns true; any failure shows up only as an exception from parsing or the DAO.
    return true
}
