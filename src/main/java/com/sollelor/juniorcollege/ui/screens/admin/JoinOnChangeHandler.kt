/*
 * Writes every string it receives unchanged into the held join-on state, without trimming or
 * checks.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class JoinOnChangeHandler(
    private val joinOnState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        joinOnState.value = value
    }
}
