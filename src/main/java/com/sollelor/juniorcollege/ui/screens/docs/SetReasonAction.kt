/*
 * A one-argument callback that copies each new text value into the shared reason state.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import androidx.compose.runtime.MutableState

class SetReasonAction(
    private val reason: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        reason.value = it
    }
}
