/*
 * Callback that stores a stream id, or null to clear it, into shared state; its type matches
 * StreamIdOf's result.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class SetStreamId(
    private val streamId: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        streamId.value = it
    }
}
