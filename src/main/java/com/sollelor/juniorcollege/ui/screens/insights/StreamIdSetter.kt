/*
 * Stores the given stream id, or null, into the wrapped mutable state.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

class StreamIdSetter(
    private val streamIdState: MutableState<Long?>,
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        streamIdState.value = it
    }
}
