/*
 * Stores the switch value; switching on while the type is Leave Approval also resets the type to
 * Appointment, and switching off never changes the type.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class NewPersonSwitchHandler(
    private val newPersonState: MutableState<Boolean>,
    private val typeState: MutableState<String>
) : (Boolean) -> Unit {
    override fun invoke(isOn: Boolean) {
        newPersonState.value = isOn
        if (isOn && typeState.value == "Leave Approval") {
            typeState.value = "Appointment"
        }
    }
}
