package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class ChangeBreakEndAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>, private val i: Int, private val b: TimetableBuilder.Break) : (String) -> Unit {
    override operator fun invoke(v: String) {
        // Trimmed like start, and every other field comes from the captured b.
        breaks[i] = b.copy(end = v.trim())
    }
}
