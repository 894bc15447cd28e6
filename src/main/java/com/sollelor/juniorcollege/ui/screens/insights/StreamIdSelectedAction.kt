/*
 * Handles a chosen stream id, which may be null: stores it in the shared state, then empties the
 * sent list.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class StreamIdSelectedAction(
    private val sent: SnapshotStateList<*>,
    private val streamIdState: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(selectedStreamId: Long?) {
        streamIdState.value = selectedStreamId
        sent.clear()
    }
}
