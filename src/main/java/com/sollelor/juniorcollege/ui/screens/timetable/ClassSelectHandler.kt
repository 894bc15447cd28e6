/*
 * Returns a remembered callback that stores a class choice, which may be null, and clears the
 * section choice.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Picking a class resets the section pick.
 */
@Composable
internal fun ClassSelectHandler(
    classIdState: MutableState<Long?>,
    sectionIdState: MutableState<Long>
): (Long?) -> Unit = remember(classIdState, sectionIdState) {
    { v: Long? ->
        classIdState.value = v
        // 0L is the starting value SectionIdStateFactory uses, so the section returns to its
        // initial state.
        sectionIdState.value = 0L
    }
}
