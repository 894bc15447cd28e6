/*
 * Appends a new break to the shared breaks list, with 1, the label "Break" and empty start and end
 * strings.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.util.TimetableBuilder

internal class AddBreakAction(private val breaks: SnapshotStateList<TimetableBuilder.Break>) : () -> Unit {
    override operator fun invoke() {
        breaks += TimetableBuilder.Break(1, "Break", "", "")
    }
}
