/*
 * Copies each incoming string unchanged into the subject state it was built with.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class SubjectChangeHandler(
    private val subjectState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        subjectState.value = value
    }
}
