package com.sollelor.juniorcollege.data.repository

/**
 * Delete requests sync without maps and return syncDeleteRequests' own result.
 */
internal suspend fun SyncRepository.eventsSynced17() = syncDeleteRequests()
