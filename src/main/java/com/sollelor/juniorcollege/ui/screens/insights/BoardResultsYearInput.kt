/*
 * Keeps at most four digits of typed year text, so "20a245" is stored as "2024".
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class BoardResultsYearInput(
    private val year: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        year.value = it.filter { c -> c.isDigit() }.take(4)
    }
}
