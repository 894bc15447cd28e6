/*
 * Click handler that puts its row into the shared editing state. It never clears that state.
 */
package com.sollelor.juniorcollege.ui.screens.records

import androidx.compose.runtime.MutableState

internal class AlumniEditToggle(val r: AlumniRow, val editingState: MutableState<AlumniRow?>) : () -> Unit {
    override fun invoke() { editingState.value = r }
}
