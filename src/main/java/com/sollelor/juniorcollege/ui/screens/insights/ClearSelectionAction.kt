/*
 * Clears the class and stream selections by setting both states to null; it does not touch any
 * sent list.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class ClearSelectionAction(
    private val classIdState: MutableState<Long?>,
    private val streamIdState: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        classIdState.value = null
        streamIdState.value = null
    }
}
