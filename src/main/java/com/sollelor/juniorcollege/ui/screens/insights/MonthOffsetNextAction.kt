/*
 * Moves the month offset one step forward and then empties the sent list.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MonthOffsetNextAction(
    private val sent: SnapshotStateList<*>,
    private val monthOffsetState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // No upper bound is checked, so an offset of 0 becomes 1.
        monthOffsetState.value = monthOffsetState.value + 1
        sent.clear()
    }
}
