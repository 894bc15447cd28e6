package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class SectionIdSetter(
    private val sectionIdDelegate: MutableState<Long?>
) : (Long?) -> Unit {
    /**
     * Example: -1 from SectionIdKey stores null, while 0 stays a real id.
     */
    override fun invoke(id: Long?) {
        // Negative ids stand for "All" and clear the selection
        sectionIdDelegate.value = id?.takeIf { it >= 0 }
    }
}
