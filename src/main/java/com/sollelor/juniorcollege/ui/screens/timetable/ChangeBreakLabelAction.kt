/*
 * Replaces break i with a copy of the captured b whose label is v; unlike start and end, the label
 * is stored untrimmed.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class ChangeBreakLabelAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>, private val i: Int, private val b: TimetableBuilder.Break) : (String) -> Unit {
    override operator fun invoke(v: String) {
        breaks[i] = b.copy(label = v)
    }
}
