/*
 * Builds present and absent lists from the meeting's names and the ticked names, saves both onto a
 * copy of the meeting, then closes the sheet.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import kotlinx.coroutines.CoroutineScope

/** Saves the ticked names as present and the rest as absent on the meeting. */
internal class StaffMeetingAttendanceSave(
    private val meeting: StaffMeetingEntity,
    private val names: List<String>,
    private val ticked: SnapshotStateList<String>,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val context: Context,
    private val attendance: MutableState<StaffMeetingEntity?>
) : () -> Unit {
    override fun invoke() {
        // Both lists follow the order of names, not the order of ticking. Ticked entries that are
        // not in names are dropped. For names [A, B, C] and ticked [C, A], present becomes "A\nC"
        // and absent becomes "B".
        val present = names.filter { it in ticked }.joinToString("\n")
        val absent = names.filter { it !in ticked }.joinToString("\n")
        // With nothing ticked, present is an empty string.
        saveStaffMeeting(scope, app, context, meeting.copy(present = present, absent = absent), "Attendance saved")
        attendance.value = null
    }
}
