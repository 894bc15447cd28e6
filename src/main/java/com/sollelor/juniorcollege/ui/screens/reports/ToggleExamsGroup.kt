package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

/** Opens the exams group, or closes it when it is already the open one. */
internal class ToggleExamsGroup(private val openGroup: MutableState<String?>) : () -> Unit {
    /**
     * Only one group key is held, so opening exams closes any other open group.
     */
    override fun invoke() { openGroup.value = if (openGroup.value == "exams") null else "exams" }
}
