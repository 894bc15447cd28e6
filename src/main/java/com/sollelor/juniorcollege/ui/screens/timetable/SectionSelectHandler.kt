/*
 * Returns a remembered callback that writes the chosen section id; unlike the class and stream
 * handlers it resets nothing else.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SectionSelectHandler(
    sectionIdState: MutableState<Long>
): (Long) -> Unit = remember(sectionIdState) {
    { v: Long -> sectionIdState.value = v }
}
