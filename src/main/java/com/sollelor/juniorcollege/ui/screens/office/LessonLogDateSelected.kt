/*
 * Callback that stores a picked date string directly in the shared date state.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

internal class LessonLogDateSelected(
    private val date: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        date.value = it
    }
}
