/*
 * Clicking copies its fixed string r into the shared result state, overwriting whatever was chosen
 * before.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultDialogResultPickAlt(
    private val r: String,
    private val resultState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        resultState.value = r
    }
}
