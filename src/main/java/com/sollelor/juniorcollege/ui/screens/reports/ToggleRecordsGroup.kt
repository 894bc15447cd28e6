/*
 * Flips the shared open-group state: records closes to null, anything else opens records.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class ToggleRecordsGroup(private val openGroupState: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        openGroupState.value = if (openGroupState.value == "records") null else "records"
    }

}
