package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class BatchIdSetter(
    private val batchIdState: MutableState<Long?>
) : (Long?) -> Unit {
    /**
     * Example: -1 from BatchIdKey stores null, while 0 stays a real id.
     */
    override fun invoke(id: Long?) {
        // Negative ids stand for "All" and clear the selection
        batchIdState.value = id?.takeIf { it >= 0 }
    }
}
