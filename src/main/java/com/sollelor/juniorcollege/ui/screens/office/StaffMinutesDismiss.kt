/*
 * Closes the minutes sheet by setting the shared state to null. The typed text is neither saved
 * nor reset here.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity

/** The minutes sheet's Close button. */
internal class StaffMinutesDismiss(private val minutesOf: MutableState<StaffMeetingEntity?>) : () -> Unit {
    override fun invoke() {
        minutesOf.value = null
    }
}
