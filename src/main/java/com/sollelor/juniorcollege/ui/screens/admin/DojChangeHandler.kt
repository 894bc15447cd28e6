/*
 * Copies each string it receives into the doj state unchanged, with no parsing.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class DojChangeHandler(
    private val dojState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        dojState.value = it
    }
}
