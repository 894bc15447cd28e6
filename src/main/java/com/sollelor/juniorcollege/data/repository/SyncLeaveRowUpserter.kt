/*
 * Maps one pulled remote leave request row to a local entity and upserts it through the office
 * DAO. Unlike the lesson upserter, it drops no row and returns true after the write. An unknown
 * staff uid only leaves staffId null, and missing fields take defaults.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import org.json.JSONObject

/**
 * Pull upserter for leave requests.
 *
 * When the remote has no type column, the local leave type is kept (CL if none).
 */
internal class SyncLeaveRowUpserter(
    private val repository: SyncRepository,
    private val hasType: Boolean,
    private val staffMaps: SyncMaps
) : suspend (JSONObject, LeaveRequestEntity?) -> Boolean {
    override suspend fun invoke(r: JSONObject, existing: LeaveRequestEntity?): Boolean {
        val dao = repository.officeDao
        // The existing row's id is reused so the upsert targets that row, and 0 is used when none
        // exists.
        val id = existing?.id ?: 0L
        val uid = r.getString("id")
        val staffUid = repository.optNullableString(r, "staff_id")
        // A null or unmapped staff uid yields a null staffId, while staffName is still taken from
        // the row.
        val localStaffId = staffUid?.let { staffMaps.remoteToLocal[it] }
        val staffName = r.optText("staff_name", "")
        val fromDate = r.optText("from_date", "")
        val toDate = r.optText("to_date", "")
        val reason = r.optText("reason", "")
        // A missing status defaults to PENDING, and a missing decided_at defaults to 0.
        val status = r.optText("status", "PENDING")
        val appliedBy = r.optText("applied_by", "")
        val decidedBy = r.optText("decided_by", "")
        val decidedAt = r.optLong("decided_at", 0L)
        // A missing updated_at falls back to the current time.
        val updatedAt = r.optLong("updated_at", System.currentTimeMillis())
        val deleted = r.optBoolean("is_deleted", false)
        // For example, with hasType false and an existing row of type SL, SL is kept. With no
        // existing row the type is CL, and with hasType true but no leave_type it is also CL.
        val type = if (hasType) r.optText("leave_type", "CL") else existing?.leaveType ?: "CL"
        val el = LeaveRequestEntity(
            id = id, uid = uid, staffId = localStaffId, staffName = staffName,
            fromDate = fromDate, toDate = toDate, reason = reason, status = status,
            appliedBy = appliedBy, decidedBy = decidedBy, decidedAt = decidedAt,
            updatedAt = updatedAt, isDeleted = deleted, leaveType = type
        )
        dao.upsertLeave(el)
        return true
    }
}
