/*
 * Fetches one achievement by its String id straight from the office DAO, giving null when there is
 * none.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

internal suspend fun SyncRepository.lookupAchievement(id: String): AchievementEntity? = officeDao.findAchievement(id)
