/*
 * Replaces the row at the captured index with the captured period copied with the new end text,
 * left untrimmed until save.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PeriodEndChanged(private val rows: SnapshotStateList<EditablePeriod>, private val index: Int, private val period: EditablePeriod) : ((String) -> Unit) { override fun invoke(it: String) { rows[index] = period.copy(end = it) } }
