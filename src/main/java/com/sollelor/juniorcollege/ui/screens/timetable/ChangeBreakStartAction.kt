/*
 * Replaces break i with a copy of the captured b that carries the new start, so any change made to
 * break i after b was captured is overwritten.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class ChangeBreakStartAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>, private val i: Int, private val b: TimetableBuilder.Break) : (String) -> Unit {
    override operator fun invoke(v: String) {
        // Trimmed before storing, so surrounding spaces never reach start.
        breaks[i] = b.copy(start = v.trim())
    }
}
