/*
 * Turns a Compose state holder into a callable stream-id setter, so each write recomposes readers
 * of that state.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

class ExamHubPickStreamSetter(
    private val pickStreamState: MutableState<Long?>,
) : (Long?) -> Unit {
    // Stores the selected stream id.
    override fun invoke(it: Long?) {
        pickStreamState.value = it
    }
}
