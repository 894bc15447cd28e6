/*
 * Copies each incoming string unchanged into the reason state it was built with.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class ReasonChangeHandler(
    private val reasonState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        reasonState.value = value
    }
}
