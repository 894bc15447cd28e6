/*
 * Stores the given class id, or null, into the wrapped mutable state.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

class ClassIdSetter(
    private val classIdState: MutableState<Long?>,
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        classIdState.value = it
    }
}
