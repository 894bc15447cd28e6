package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class SectionIdSetter(
    private val sectionIdState: MutableState<Long?>
) : (Long?) -> Unit {
    /**
     * Example: -1 from SectionIdKey stores null, while 0 stays a real id.
     */
    override fun invoke(id: Long?) {
        // Negative ids stand for "All" and clear the selection
        sectionIdState.value = id?.takeIf { it >= 0 }
    }
}
