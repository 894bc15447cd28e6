/*
 * Function object that picks a staff notice's uid as its key.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity

internal object StaffNoticeUidSelector : (StaffNoticeEntity) -> String {
    override fun invoke(it: StaffNoticeEntity) = it.uid
}
