/*
 * Only ever sets the showShareDialog flag to true and never clears it.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

internal class ShowShareDialogAction(
    private val showShareDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showShareDialog.value = true
    }
}
