/*
 * Selector giving an achievement's updatedAt timestamp, the value sent as updated_at remotely.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

internal object AchievementUpdatedAt : (AchievementEntity) -> Long {
    override fun invoke(it: AchievementEntity): Long = it.updatedAt
}
