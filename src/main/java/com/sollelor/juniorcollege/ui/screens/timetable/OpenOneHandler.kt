/*
 * Returns a remembered callback that jumps straight to one class, stream and section, rebuilt only
 * when any of its four state holders changes.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Sets class, stream and section together and switches the class view
 * to "one".
 */
@Composable
internal fun OpenOneHandler(
    classIdState: MutableState<Long?>,
    streamIdState: MutableState<Long?>,
    sectionIdState: MutableState<Long>,
    classViewState: MutableState<String>
): (Long, Long, Long) -> Unit = remember(classIdState, streamIdState, sectionIdState, classViewState) {
    { c: Long, s: Long, sec: Long ->
        classIdState.value = c
        streamIdState.value = s
        // Unlike ClassSelectHandler and StreamSelectHandler, the section is set directly here
        // rather than reset to 0L.
        sectionIdState.value = sec
        // "one" is the other mode besides the "day" that ClassViewStateFactory starts with.
        classViewState.value = "one"
    }
}
