/*
 * Clicking writes the fixed option r into the shared result state, replacing any earlier pick.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultDialogResultPick(
    private val r: String,
    private val resultState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        resultState.value = r
    }
}
