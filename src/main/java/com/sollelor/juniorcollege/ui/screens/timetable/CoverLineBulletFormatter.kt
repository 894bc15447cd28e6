/*
 * Turns a cover need into one display line; the formatter puts a bullet before it and ignores the
 * paired staff member.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.TimetableClock
import com.sollelor.juniorcollege.util.TimetableLogic

internal class CoverLineBulletFormatter(private val ck: TimetableClock.Clock, private val d: TtData) : (Pair<TimetableLogic.CoverNeed, StaffEntity?>) -> CharSequence {
    override operator fun invoke(value: Pair<TimetableLogic.CoverNeed, StaffEntity?>) = "• ${coverPlanLine(ck, d, value.first)}"
}

/** One cover need as a line: period and time, class, subject and the absent teacher. */
internal fun coverPlanLine(ck: TimetableClock.Clock, d: TtData, n: TimetableLogic.CoverNeed): String {
    val e = n.entry
    // For period 3 with a blank subject and an absent id missing from staffNames, the line is
    // "P3", then the time part and the group, then ", for ? (" with the reason name in lower case.
    return "P${e.period}${coverSectionTimeOf(ck, e)} ${d.group(e.classId, e.streamId, e.sectionId)}" +
        (if (e.subject.isNotBlank()) " — ${e.subject}" else "") +
        ", for ${d.staffNames[n.absentStaffId] ?: "?"} (${n.reason.name.lowercase()})"
}
