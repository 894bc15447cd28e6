package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

/** The minutes sheet's text field as it's typed. */
internal class MinutesTextChange(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keeps the raw input untrimmed; only Save and Share trim.
        text.value = value
    }
}
