/*
 * Forwards the achievements step to syncAchievements, passing the caller's student id maps
 * unchanged.
 */
package com.sollelor.juniorcollege.data.repository

internal suspend fun SyncRepository.achievementsSyncStep(studentIdMaps: SyncMaps) = syncAchievements(studentIdMaps)
