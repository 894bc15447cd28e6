/*
 * Soft-deletes a meeting by saving a copy with isDeleted set, writes an audit entry, and clears
 * the confirmation state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The delete confirmation's positive action. */
internal class StaffMeetingDelete(
    private val meeting: StaffMeetingEntity,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val context: Context,
    private val userName: String,
    private val deleting: MutableState<StaffMeetingEntity?>
) : () -> Unit {
    override fun invoke() {
        saveStaffMeeting(
            scope,
            app,
            context,
            meeting.copy(isDeleted = true),
            "Deleted"
        )
        // The audit write runs in its own coroutine and does not wait for the save. It receives
        // the meeting as it was passed in.
        scope.launch { recordStaffMeetingDelete(app, userName, meeting) }
        // The dialog is cleared right away; launch does not suspend here.
        deleting.value = null
    }
}
