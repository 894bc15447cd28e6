/*
 * Callback that turns coverage mode off by writing false to the shared state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

internal class LessonLogCoverageOff(
    private val coverageMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        coverageMode.value = false
    }
}
