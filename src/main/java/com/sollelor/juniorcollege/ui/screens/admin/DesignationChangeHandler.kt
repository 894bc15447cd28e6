/*
 * Stores each string it receives into the designation state unchanged, overwriting the previous
 * text.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class DesignationChangeHandler(
    private val designationState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        designationState.value = it
    }
}
