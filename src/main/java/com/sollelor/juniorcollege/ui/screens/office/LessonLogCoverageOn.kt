/*
 * Callback that turns coverage mode on by writing true to the shared state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

internal class LessonLogCoverageOn(
    private val coverageMode: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        coverageMode.value = true
    }
}
