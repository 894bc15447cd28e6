/*
 * Function object that picks a staff notice's updatedAt timestamp.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffNoticeEntity

internal object StaffNoticeUpdatedAtSelector : (StaffNoticeEntity) -> Long {
    override fun invoke(it: StaffNoticeEntity) = it.updatedAt
}
