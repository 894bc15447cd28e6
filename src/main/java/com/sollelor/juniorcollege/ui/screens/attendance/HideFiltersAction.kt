/*
 * Sets the held show-filters Compose state to false when invoked; ShowFiltersAction sets it to
 * true.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.runtime.MutableState

internal class HideFiltersAction(
    private val showFiltersState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showFiltersState.value = false
    }
}
