package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class BatchIdSetter(
    private val batchIdDelegate: MutableState<Long?>
) : (Long?) -> Unit {
    /**
     * Example: -1 from BatchIdKey stores null, while 0 stays a real id.
     */
    override fun invoke(id: Long?) {
        // Negative ids stand for "All" and clear the selection
        batchIdDelegate.value = id?.takeIf { it >= 0 }
    }
}
