package com.sollelor.juniorcollege.data.repository

/**
 * Scholarship sync gets the caller's student id maps unchanged.
 */
internal suspend fun SyncRepository.eventsSynced12(studentIdMaps: SyncMaps) = syncScholarships(studentIdMaps)
