package com.sollelor.juniorcollege.data.repository

/**
 * Takes no id maps, unlike the lesson and attendance steps.
 */
private suspend fun SyncRepository.staffSyncStep() = syncStaff()
