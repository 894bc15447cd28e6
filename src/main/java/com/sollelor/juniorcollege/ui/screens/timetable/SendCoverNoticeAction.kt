/*
 * Builds a cover request for the substitute and sends it, trying WhatsApp first, then SMS, and
 * shows a short toast when both fail.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import android.content.Context
import android.widget.Toast
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.TimetableClock

internal class SendCoverNoticeAction(private val subStaff: StaffEntity, private val where: String, private val e: TimetableEntryEntity, private val pretty: String, private val absentName: String, private val context: Context, private val ck: TimetableClock.Clock) : () -> Unit {
    override operator fun invoke() {
        // The subject part is dropped when it is blank, and the time part comes from
        // coverSectionTimeOf.
        val msg = "Dear ${subStaff.name}, please take $where" +
            (if (e.subject.isNotBlank()) " (${e.subject})" else "") +
            " — Period ${e.period}${coverSectionTimeOf(ck, e)}" +
            " on $pretty as cover for $absentName. Thank you."
        // Because || short-circuits, sendSms runs only when openWhatsApp returns false.
        val sent = ContactActions.openWhatsApp(context, subStaff.phone, msg) ||
            ContactActions.sendSms(context, subStaff.phone, msg)
        if (!sent)
            Toast.makeText(context, "No valid phone number for ${subStaff.name}", Toast.LENGTH_SHORT).show()
    }
}

/** The period's time on the group's own bells in parentheses, or "" when it has none. */
internal fun coverSectionTimeOf(ck: TimetableClock.Clock, e: TimetableEntryEntity): String {
    // Reads the period's time from the clock for e's own class, stream and section; a time t comes
    // back as " (t)" with a leading space.
    val t = ck.forGroup(e.classId, e.streamId, e.sectionId).time(e.period)
    return if (t.isBlank()) "" else " ($t)"
}
