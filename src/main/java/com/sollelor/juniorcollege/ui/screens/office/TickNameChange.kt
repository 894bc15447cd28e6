/*
 * Adds or removes one name in the shared ticked list, following the checkbox's new checked value.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.snapshots.SnapshotStateList

/** The tick-sheet row checkbox's check/uncheck callback. */
internal class TickNameChange(private val ticked: SnapshotStateList<String>, private val name: String) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            // add does not check whether the name is already in the list.
            ticked.add(name)
        } else {
            // Removes only the first matching entry.
            ticked.remove(name)
        }
    }
}
