/*
 * Stores each incoming string unchanged in the leave-from state, so Compose readers of that state
 * see the new value.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class LeaveFromChangeHandler(
    private val leaveFromState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        leaveFromState.value = value
    }
}
