/*
 * Selects a staff meeting's updatedAt, widened to Long? to fit this function type.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

internal class StaffMeetingUpdatedAtSelector : (StaffMeetingEntity) -> Long? {
    override fun invoke(it: StaffMeetingEntity): Long? = it.updatedAt
}
