package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

// Key selector for the achievements list: each item is keyed by its uid.
internal class AchievementUidSelector : Function1<AchievementEntity, Any> {
    /**
     * Uids must be unique here, since Compose rejects duplicate list keys.
     */
    override fun invoke(it: AchievementEntity): Any = it.uid
}
