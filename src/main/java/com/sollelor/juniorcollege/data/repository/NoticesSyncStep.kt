package com.sollelor.juniorcollege.data.repository

/**
 * Forwards the notices step to syncNotices; it takes class maps, not student id maps.
 */
internal suspend fun SyncRepository.noticesSyncStep(classMaps: SyncMaps) = syncNotices(classMaps)
