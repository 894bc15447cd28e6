/*
 * Returns a remembered callback that only ever sets the show-periods flag to true and never clears
 * it.
 */
package com.sollelor.juniorcollege.ui.screens.timetable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ShowPeriodsHandler(
    showPeriodsState: MutableState<Boolean>
): () -> Unit = remember(showPeriodsState) {
    { showPeriodsState.value = true }
}
