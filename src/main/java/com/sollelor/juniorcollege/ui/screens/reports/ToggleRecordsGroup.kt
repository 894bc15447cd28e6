package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class ToggleRecordsGroup(private val openGroupDelegate: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        // If records is already open it closes to null; otherwise records opens and replaces any
        // other open group.
        openGroupDelegate.value = if (openGroupDelegate.value == "records") null else "records"
    }

}
