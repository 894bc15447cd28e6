/*
 * Cleans raw phone input before storing it, so pasting "+1 (555) 123-4567" yields "1555123456" and
 * drops the final digit.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class PhoneChangeHandler(
    private val phoneState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Digits only, at most ten.
        phoneState.value = it.filter { c -> c.isDigit() }.take(10)
    }
}
