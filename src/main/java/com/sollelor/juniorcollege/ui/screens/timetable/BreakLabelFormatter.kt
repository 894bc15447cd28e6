package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sollelor.juniorcollege.util.TimetableBuilder

/**
 * Label and breakTime joined by one space. With no keys, one lambda is kept.
 */
@Composable
internal fun BreakLabelFormatter(): (TimetableBuilder.Break) -> CharSequence = remember {
    { it: TimetableBuilder.Break -> "${it.label} ${breakTime(it)}" }
}
