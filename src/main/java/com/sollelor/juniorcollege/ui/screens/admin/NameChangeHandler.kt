package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class NameChangeHandler(
    private val nameDelegate: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text as typed; a blank name later blocks saving.
     */
    override fun invoke(it: String) {
        nameDelegate.value = it
    }
}
