/*
 * Turns a Compose Boolean state into a no-argument callback that only ever sets it to false.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

class ExamHubShowYearDismisser(
    private val showYearState: MutableState<Boolean>,
) : () -> Unit {
    // Hides the year picker.
    override fun invoke() {
        showYearState.value = false
    }
}
