/*
 * Flips one name's membership in the shared ticked list, for a tap anywhere on the row.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.snapshots.SnapshotStateList

/** The tick-sheet row's whole-row tap. */
internal class TickNameToggle(private val ticked: SnapshotStateList<String>, private val name: String) : () -> Unit {
    override fun invoke() {
        // Membership decides the action, so the tap always inverts the current state.
        if (name in ticked) {
            ticked.remove(name)
        } else {
            ticked.add(name)
        }
    }
}
