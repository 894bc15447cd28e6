/*
 * Function object that picks a staff message's updatedAt timestamp.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity

internal object StaffMessageUpdatedAtSelector : (StaffMessageEntity) -> Long {
    override fun invoke(it: StaffMessageEntity) = it.updatedAt
}
