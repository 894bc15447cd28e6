/*
 * Shares the minutes text built from the current college value and the meeting with the typed
 * text.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import com.sollelor.juniorcollege.util.ContactActions

/** The minutes sheet's Share button. */
internal class StaffMinutesShare(
    private val context: Context,
    private val meeting: StaffMeetingEntity,
    private val text: MutableState<String>,
    private val college: State<String>
) : () -> Unit {
    override fun invoke() {
        ContactActions.shareText(
            context,
            minutesText(
                college.value,
                meeting.copy(minutes = text.value.trim())
            )
        )
    }
}
