/*
 * Stores each string it receives into the subjects state unchanged, overwriting the previous text.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class SubjectsChangeHandler(
    private val subjectsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        subjectsState.value = it
    }
}
