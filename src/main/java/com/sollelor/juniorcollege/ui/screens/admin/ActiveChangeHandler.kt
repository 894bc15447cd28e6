/*
 * Writes each boolean it receives straight into the shared active flag state, replacing the old
 * value.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class ActiveChangeHandler(
    private val activeState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        activeState.value = it
    }
}
