/*
 * Closes the delete confirmation by setting the shared state to null, leaving the meeting
 * untouched.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

/** The delete confirmation's negative action. */
internal class StaffMeetingDeleteDismiss(private val deleting: MutableState<StaffMeetingEntity?>) : () -> Unit {
    override fun invoke() {
        deleting.value = null
    }
}
