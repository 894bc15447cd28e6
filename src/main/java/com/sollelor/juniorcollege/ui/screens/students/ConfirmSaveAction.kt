/*
 * Zero-argument callback that sets the shared confirm-save flag to true and never sets it back to
 * false.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private class ConfirmSaveAction(
    private val confirmSaveState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmSaveState.value = true
    }
}
