/*
 * Writes each incoming string straight into the pay state, with no numeric checks.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class PayChangeHandler(
    private val payState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        payState.value = value
    }
}
