package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class DojChangeHandler(
    private val dojDelegate: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stored as typed; no date format is checked here.
     */
    override fun invoke(it: String) {
        dojDelegate.value = it
    }
}
