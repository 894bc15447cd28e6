package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class ShowDatePickerClick(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Opens the date picker by setting the shared flag that the confirm and dismiss actions
        // clear.
        showDatePicker.value = true
    }
}
