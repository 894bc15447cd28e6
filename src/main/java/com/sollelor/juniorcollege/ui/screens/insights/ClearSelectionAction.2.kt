package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

/** Clears both the class and the stream filter. */
class ClearSelectionAction(
    private val classIdState: MutableState<Long?>,
    private val streamIdState: MutableState<Long?>,
) : () -> Unit {
    /**
     * Resetting only one would leave the other filter still applied.
     */
    override fun invoke() {
        classIdState.value = null
        streamIdState.value = null
    }
}
