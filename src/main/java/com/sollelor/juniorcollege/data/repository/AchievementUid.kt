/*
 * Selector giving an achievement's uid, the value exchanged as the remote id.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

internal object AchievementUid : (AchievementEntity) -> String {
    override fun invoke(it: AchievementEntity): String = it.uid
}
