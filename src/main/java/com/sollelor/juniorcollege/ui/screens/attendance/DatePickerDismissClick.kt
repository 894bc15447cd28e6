/*
 * Closes the date picker by clearing the shared flag without applying any chosen date.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class DatePickerDismissClick(
    private val showDatePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
