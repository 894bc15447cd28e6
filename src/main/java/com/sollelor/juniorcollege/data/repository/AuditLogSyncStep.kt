/*
 * Runs the audit log step by passing the repository's Int result back unchanged.
 */
package com.sollelor.juniorcollege.data.repository

suspend fun auditLogSyncStep(repository: SyncRepository): Int =
    repository.syncAuditLog()
