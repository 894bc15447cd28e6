/*
 * Callback that writes each Boolean it receives into the shared mutable state.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

internal class ShowOnlyIssuesToggle(private val state: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { state.value = it }
}
