/*
 * Callback that only sets the picking flag to true; nothing here ever resets it.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class StartPicking(
    private val picking: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        picking.value = true
    }
}
