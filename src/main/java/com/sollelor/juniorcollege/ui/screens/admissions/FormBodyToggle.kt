/*
 * Toggles index i in the shared set of open sections. For example, {1, 3} becomes {3} for i = 1
 * and {1, 3, 2} for i = 2.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.runtime.MutableState

internal class FormBodyToggle(private val i: Int, private val openState: MutableState<Set<Int>>) : () -> Unit {
    override fun invoke() {
        val cur = openState.value
        openState.value = if (i in cur) cur - i else cur + i
    }
}
