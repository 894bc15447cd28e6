/*
 * On save, passes both marks and the result text to onSave, reading resultState when clicked, not
 * when this handler was built.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultDialogSaveClick(
    private val onSave: (Double, Double, String?) -> Unit,
    private val t: Double?,
    private val m: Double?,
    private val resultState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Missing marks are saved as zero.
        onSave(t ?: 0.0, m ?: 0.0, resultState.value)
    }
}
