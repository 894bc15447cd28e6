/*
 * Confirm action that passes the picker's chosen date to the view model and closes the dialog.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class DatePickerConfirmClick(
    private val datePickerState: DatePickerState,
    private val viewModel: AttendanceViewModel,
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If nothing is selected the date stays unchanged, but the dialog still closes.
        datePickerState.selectedDateMillis?.let { viewModel.setDate(it) }
        showDatePicker.value = false
    }
}
