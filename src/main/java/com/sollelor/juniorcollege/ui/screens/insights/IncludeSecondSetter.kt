/*
 * Wraps a boolean mutable state so that invoking it with a value stores that value.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

class IncludeSecondSetter(
    private val includeSecondState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        includeSecondState.value = it
    }
}
