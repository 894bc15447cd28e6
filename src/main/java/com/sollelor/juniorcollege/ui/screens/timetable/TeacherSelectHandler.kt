/*
 * Returns a remembered callback that writes the chosen teacher id, null included, recreated only
 * when a different state holder is passed.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun TeacherSelectHandler(
    teacherIdState: MutableState<Long?>
): (Long?) -> Unit = remember(teacherIdState) {
    { v: Long? -> teacherIdState.value = v }
}
