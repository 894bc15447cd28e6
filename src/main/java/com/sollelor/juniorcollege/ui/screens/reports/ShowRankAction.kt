/*
 * Only ever sets the showRank flag to true and never clears it.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

internal class ShowRankAction(
    private val showRank: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRank.value = true
    }
}
