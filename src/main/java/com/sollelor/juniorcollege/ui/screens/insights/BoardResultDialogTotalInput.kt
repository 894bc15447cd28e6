/*
 * Strips every character except digits and dots from typed total text, so "75 marks" is stored as
 * "75".
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultDialogTotalInput(
    private val total: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        total.value = it.filter { c -> c.isDigit() || c == '.' }
    }
}
