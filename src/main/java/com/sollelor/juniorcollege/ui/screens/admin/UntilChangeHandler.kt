/*
 * Writes each incoming string unchanged into the until state, with no date parsing.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class UntilChangeHandler(
    private val untilState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        untilState.value = value
    }
}
