/*
 * Turns the edited period rows into period entities and passes them to the save callback, along
 * with the numbers of original periods that no longer have a row.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity

internal class PeriodsSaveAction(private val rows: SnapshotStateList<EditablePeriod>, private val periods: List<TimetablePeriodEntity>, private val onSave: (List<TimetablePeriodEntity>, List<Int>) -> Unit) : (() -> Unit) { override fun invoke() {
                                        val kept = rows.map { e ->
                                            val start = e.start.trim()
                                            val end = e.end.trim()
                                            // A blank label falls back to the number, so row 3
                                            // with label "  " saves as "Period 3".
                                            TimetablePeriodEntity(
                                                e.number,
                                                e.label.ifBlank { "Period ${e.number}" },
                                                start,
                                                end
                                            )
                                        }
                                        // Period numbers that existed before but no longer have a row
                                        val removed = periods.map { it.number }.filter { n -> rows.none { it.number == n } }
                                        // Originals 1, 2, 3 with rows 1, 3, 4 send entities for 1,
                                        // 3, 4 and removed [2].
                                        onSave(kept, removed)
                                    } }
