/*
 * Handles a chosen class id, which may be null: stores it in the shared state, then empties the
 * sent list.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ClassIdSelectedAction(
    private val sent: SnapshotStateList<*>,
    private val classIdState: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(selectedClassId: Long?) {
        classIdState.value = selectedClassId
        // Runs on every call, even when the same id is chosen again.
        sent.clear()
    }
}
