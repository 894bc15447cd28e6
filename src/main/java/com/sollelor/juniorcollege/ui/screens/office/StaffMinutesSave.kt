/*
 * Saves the typed minutes onto a copy of the meeting, then closes the sheet.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import kotlinx.coroutines.CoroutineScope

/** The minutes sheet's Save button. */
internal class StaffMinutesSave(
    private val meeting: StaffMeetingEntity,
    private val text: MutableState<String>,
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val context: Context,
    private val minutesOf: MutableState<StaffMeetingEntity?>
) : () -> Unit {
    override fun invoke() {
        saveStaffMeeting(
            scope,
            app,
            context,
            meeting.copy(minutes = text.value.trim()),
            "Minutes saved"
        )
        // The sheet closes straight after the save call, without waiting for it to finish.
        minutesOf.value = null
    }
}
