/*
 * Removes the break at the captured index i, which must still be in range when invoked.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class RemoveBreakAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>, private val i: Int) : () -> Unit {
    override operator fun invoke() {
        breaks.removeAt(i)
    }
}
