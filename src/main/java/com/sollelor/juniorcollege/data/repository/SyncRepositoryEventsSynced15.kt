package com.sollelor.juniorcollege.data.repository

/**
 * Achievements get the caller's student id maps as they are given.
 */
internal suspend fun SyncRepository.eventsSynced15(studentIdMaps: SyncMaps) = syncAchievements(studentIdMaps)
