/*
 * Forwards one cover assignment to onAssign: the entry, the absent teacher's id, the chosen staff
 * member's id and an empty string as the last argument.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.util.TimetableLogic

internal class AssignSubstituteAction(private val onAssign: (TimetableEntryEntity, Long, Long, String) -> Unit, private val e: TimetableEntryEntity, private val need: TimetableLogic.CoverNeed, private val c: TimetableLogic.StaffSlot) : () -> Unit {
    override operator fun invoke() {
        onAssign(e, need.absentStaffId, c.staff.id, "")
    }
}
