package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class StreamIdSetter(
    private val streamIdState: MutableState<Long?>
) : (Long?) -> Unit {
    /**
     * Example: -1 from StreamIdKey stores null, while 0 stays a real id.
     */
    override fun invoke(id: Long?) {
        // Negative ids stand for "All" and clear the selection
        streamIdState.value = id?.takeIf { it >= 0 }
    }
}
