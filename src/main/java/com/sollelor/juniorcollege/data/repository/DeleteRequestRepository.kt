package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.dao.DeleteRequestDao
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.flow.Flow

/**
 * Two-step deletion. Anyone can [request] deletion of a record; nothing is
 * removed yet. An admin [decide]s — approving deletes the record in the cloud
 * and closes the request; rejecting just closes it.
 * Both sides are recorded in the audit log.
 */
class DeleteRequestRepository(
    private val dao: DeleteRequestDao,
    private val app: SollelorApp,
) {

    fun observeAll(): Flow<List<DeleteRequestEntity>> = dao.observeAll()

    /** Open a request to delete a record. The record is untouched until approved. */
    suspend fun request(
        tableName: String,
        rowId: String,
        label: String,
        reason: String,
        module: String,
        by: String,
    ) {
        dao.upsert(
            DeleteRequestEntity(
                tableName = tableName,
                rowId = rowId,
                label = label,
                reason = reason.trim(),
                module = module,
                requestedBy = by,
            ),
        )
        // The audit detail uses the same trimmed reason that was stored on the request.
        app.auditRepository.record(null, by, "DELETE_REQUEST", "$label — ${reason.trim()}")
        // A failed sync must not undo the request, which is already saved locally.
        runCatching { app.syncRepository.syncAll() }
    }

    /**
     * Close a password-reset request — approving marks it approved,
     * rejecting marks it rejected. Nothing else is touched on this device.
     */
    suspend fun closePasswordReset(req: DeleteRequestEntity, approve: Boolean, by: String) {
        // Unlike decide, this writes no audit entry and makes no cloud call.
        val now = System.currentTimeMillis()
        dao.upsert(
            req.copy(
                status = if (approve) "APPROVED" else "REJECTED",
                decidedBy = by,
                decidedAt = now,
                updatedAt = now,
            ),
        )
        runCatching { app.syncRepository.syncAll() }
    }

    /** Admin decision. Approve deletes the record in the cloud; reject leaves
     *  it alone. Either way the request is closed. Returns false if an approved
     *  delete couldn't reach the cloud — then the request is left open so it
     *  can be retried. */
    suspend fun decide(req: DeleteRequestEntity, approve: Boolean, by: String): Boolean {
        if (approve) {
            // The cloud delete runs first. If it fails, we return before anything is written, so
            // the request stays open, gets no audit entry and can be retried.
            val ok = app.syncRepository.deleteInCloud(req.tableName, req.rowId)
            if (!ok) return false
        }
        val now = System.currentTimeMillis()
        dao.upsert(
            req.copy(
                status = if (approve) "APPROVED" else "REJECTED",
                decidedBy = by,
                decidedAt = now,
                updatedAt = now,
            ),
        )
        app.auditRepository.record(
            null, by,
            if (approve) "DELETE_APPROVED" else "DELETE_REJECTED",
            "${req.label} (asked by ${req.requestedBy})",
        )
        // Sync failures are swallowed because the decision is already stored locally and the next
        // sync can push it.
        runCatching { app.syncRepository.syncAll() }
        return true
    }

    companion object
}
