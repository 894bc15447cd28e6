/*
 * Callback that copies each Long? it receives, including null, into the shared stream id state.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private class StreamIdSetter(
    private val streamIdState: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(value: Long?) {
        streamIdState.value = value
    }
}
