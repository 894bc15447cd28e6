/*
 * Copies each incoming string as-is into the join-on state it was built with.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class JoinOnEditHandler(
    private val joinOnState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        joinOnState.value = value
    }
}
