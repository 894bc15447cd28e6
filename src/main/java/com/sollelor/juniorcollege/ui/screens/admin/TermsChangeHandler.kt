/*
 * Writes each incoming string unchanged into the terms state, with no trimming or checks.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class TermsChangeHandler(
    private val termsState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        termsState.value = value
    }
}
