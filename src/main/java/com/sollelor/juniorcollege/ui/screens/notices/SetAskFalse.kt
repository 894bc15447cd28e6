/*
 * Callback writing false to the shared ask state, so Compose readers of it recompose.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.compose.runtime.MutableState

private class SetAskFalse(private val askState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        askState.value = false
    }
}
