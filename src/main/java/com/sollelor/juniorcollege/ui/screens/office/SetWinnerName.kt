/*
 * Callback that renames the certificate winner at one fixed position, replacing the whole list in
 * shared state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class SetWinnerName(
    private val winners: MutableState<List<CertificateWinner>>,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(v: String) {
        // copy changes only the name; if position is out of range, no entry matches and an equal
        // list is reassigned.
        winners.value = winners.value.mapIndexed { i, w -> if (i == position) w.copy(name = v) else w }
    }
}
