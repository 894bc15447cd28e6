/*
 * Appends one empty start/end pair to the periods list, adding a blank period row.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddPeriodAction(private val periods: SnapshotStateList<Pair<String, String>>) : () -> Unit {
    override operator fun invoke() {
        periods += "" to ""
    }
}
