/*
 * Returns a remembered callback that stores a stream choice, which may be null, and clears the
 * section choice.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Picking a stream resets the section pick.
 */
@Composable
internal fun StreamSelectHandler(
    streamIdState: MutableState<Long?>,
    sectionIdState: MutableState<Long>
): (Long?) -> Unit = remember(streamIdState, sectionIdState) {
    { v: Long? ->
        streamIdState.value = v
        // Written after the stream, as in ClassSelectHandler, so a section picked under the old
        // stream is dropped.
        sectionIdState.value = 0L
    }
}
