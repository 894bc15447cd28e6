/*
 * Callback that moves the shared date forward by passing 1 to shiftDate.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

internal class LessonLogNextDay(
    private val date: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        date.value = shiftDate(date.value, 1)
    }
}
