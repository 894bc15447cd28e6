/*
 * Writes each incoming string unchanged into the leave-to state it holds.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class LeaveToChangeHandler(
    private val leaveToState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        leaveToState.value = value
    }
}
