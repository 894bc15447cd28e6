/*
 * Fills slot i of the cover plan with the captured need paired with the chosen staff member. It
 * then clears changing, so no slot stays open for editing.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.util.TimetableLogic

internal class AssignCoverAction(private val plan: SnapshotStateList<Pair<TimetableLogic.CoverNeed, StaffEntity?>>, private val i: Int, private val n: TimetableLogic.CoverNeed, private val c: TimetableLogic.StaffSlot, private val changing: MutableState<Int?>) : () -> Unit {
    override operator fun invoke() {
        plan[i] = n to c.staff
        changing.value = null
    }
}
