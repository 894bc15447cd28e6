/*
 * Deletes the row at the index captured when the action was built; the index is not looked up
 * again when it is invoked.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemovePeriodAt(private val rows: SnapshotStateList<EditablePeriod>, private val index: Int) : (() -> Unit) { override fun invoke() { rows.removeAt(index) } }
