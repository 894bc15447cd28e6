package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class ChangeBreakAfterAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>, private val i: Int, private val b: TimetableBuilder.Break) : (Int) -> Unit {
    override operator fun invoke(v: Int) {
        // Copies from the captured b, not the current breaks[i], so changes made after b was
        // captured are overwritten.
        breaks[i] = b.copy(after = v)
    }
}
