/*
 * Callback that removes the certificate winner at one fixed position by writing a new list into
 * shared state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class RemoveWinnerAt(
    private val winners: MutableState<List<CertificateWinner>>,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // The new list is assigned rather than the old one mutated, so the state sees a change; an
        // out-of-range position removes nothing.
        winners.value = winners.value.filterIndexed { i, _ -> i != position }
    }
}
