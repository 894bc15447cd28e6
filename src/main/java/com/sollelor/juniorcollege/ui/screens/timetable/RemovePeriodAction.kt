/*
 * Removes the period pair at the captured index i, which must still be in range when this runs.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemovePeriodAction(private val periods: SnapshotStateList<Pair<String, String>>, private val i: Int) : () -> Unit {
    override operator fun invoke() {
        periods.removeAt(i)
    }
}
