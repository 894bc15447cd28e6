/*
 * Selects a staff meeting's uid as a plain function value for callers.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

internal class StaffMeetingUidSelector : (StaffMeetingEntity) -> String {
    override fun invoke(it: StaffMeetingEntity): String = it.uid
}
