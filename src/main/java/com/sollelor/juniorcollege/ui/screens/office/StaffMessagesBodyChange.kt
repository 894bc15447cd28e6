/*
 * Stores each new body text into the shared state, cut to its first 1000 characters.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

private class StaffMessagesBodyChange(
    private val bodyState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        bodyState.value = it.take(1000)
    }
}
