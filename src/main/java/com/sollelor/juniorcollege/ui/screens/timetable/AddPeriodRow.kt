/*
 * Appends a blank editable period row, labelled from its new number.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddPeriodRow(private val rows: SnapshotStateList<EditablePeriod>) : (() -> Unit) { override fun invoke() {
                                // Highest number plus one, not the row count, so numbers 1, 2, 5
                                // give 6 and no rows gives 1.
                                val next = (rows.maxOfOrNull { it.number } ?: 0) + 1
                                rows.add(EditablePeriod(next, "Period $next", "", ""))
                            } }
