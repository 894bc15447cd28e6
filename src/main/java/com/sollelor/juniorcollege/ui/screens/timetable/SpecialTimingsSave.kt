/*
 * Packs the edited period times and breaks into a named special bell schedule and hands it to the
 * save callback.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock

internal class SpecialTimingsSave(private val onSave: (TimetableClock.Special) -> Unit, private val periods: Pair<List<Pair<String, String>>, List<TimetableBuilder.Break>>, private val label: MutableState<String>) : (() -> Unit) { override fun invoke() {
                                                // A blank or whitespace-only label saves as "Special
                                                // timings".
                                                val name = label.value.trim().ifBlank { "Special timings" }
                                                // The pair's list of string pairs goes into Bells
                                                // first, and its breaks second.
                                                val bells = TimetableClock.Bells(periods.first, periods.second)
                                                onSave(TimetableClock.Special(name, bells))
                                            } }
