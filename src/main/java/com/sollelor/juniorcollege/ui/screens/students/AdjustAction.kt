/*
 * Zero-argument callback that writes its fixed PassportItem into the shared nullable state on
 * every call.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private class AdjustAction(
    private val item: PassportItem,
    private val adjustingState: MutableState<PassportItem?>
) : () -> Unit {
    override fun invoke() {
        adjustingState.value = item
    }
}
