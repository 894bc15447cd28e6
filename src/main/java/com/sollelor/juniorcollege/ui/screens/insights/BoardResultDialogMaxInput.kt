/*
 * Filters typed max text to digits and dots, so "4o0.5" is stored as "40.5".
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultDialogMaxInput(
    private val max: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        max.value = it.filter { c -> c.isDigit() || c == '.' }
    }
}
