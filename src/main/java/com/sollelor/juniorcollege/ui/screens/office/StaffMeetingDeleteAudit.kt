/*
 * Writes an audit-log entry for a staff meeting delete.
 */
package com.sollelor.juniorcollege.ui.screens.office

import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

/** The soft-delete's suspend audit-log write. */
internal suspend fun recordStaffMeetingDelete(
    app: SollelorApp,
    userName: String,
    meeting: StaffMeetingEntity
) {
    // The first argument is null. The detail is the meeting's date and title joined by one space.
    app.auditRepository.record(null, userName, "STAFF_MEETING_DELETE", "${meeting.date} ${meeting.title}")
}
