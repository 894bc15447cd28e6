/*
 * Stores each new title text into the shared state, cut to its first 80 characters.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

private class StaffMessagesTitleChange(
    private val titleState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        titleState.value = it.take(80)
    }
}
