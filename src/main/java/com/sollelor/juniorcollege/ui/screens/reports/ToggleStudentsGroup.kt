/*
 * Toggles the shared open group. Null or any other value becomes students, and students becomes
 * null.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

internal class ToggleStudentsGroup(private val openGroup: MutableState<String?>) : (() -> Unit) {
    override fun invoke() {
        openGroup.value = if (openGroup.value == "students") null else "students"
    }
}
