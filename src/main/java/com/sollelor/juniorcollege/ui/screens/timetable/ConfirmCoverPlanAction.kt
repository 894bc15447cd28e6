/*
 * Commits the cover plan by passing each need that has a chosen staff member to onAssign, then
 * sets done to true.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.util.TimetableLogic

internal class ConfirmCoverPlanAction(private val plan: SnapshotStateList<Pair<TimetableLogic.CoverNeed, StaffEntity?>>, private val onAssign: (TimetableEntryEntity, Long, Long, String) -> Unit, private val done: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        // Needs whose staff is null are skipped and get no assignment, yet done is still set
        // afterwards.
        plan.forEach { (n, s) -> s?.let { onAssign(n.entry, n.absentStaffId, it.id, "") } }
        done.value = true
    }
}
