/*
 * Builds a remembered formatter that turns a timetable break into its label followed by its clock
 * time from TimetableClock.Period.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

/**
 * remember has no keys, so every recomposition returns the same lambda.
 */
@Composable
internal fun BreakLabelFormatter(): (TimetableBuilder.Break) -> CharSequence = remember {
    { it: TimetableBuilder.Break -> "${it.label} ${breakTime(it)}" }
}

/** The break's clock time, "start–end", or "" when it has no start. */
private fun breakTime(b: TimetableBuilder.Break): String =
    TimetableClock.Period(b.after, b.start, b.end).label()
