/*
 * Stores each incoming string as the leave type, with no mapping to or from codes.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class LeaveTypeChangeHandler(
    private val leaveTypeState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        leaveTypeState.value = value
    }
}
