/*
 * Keeps at most two digits of the input: non-digits are dropped first, so a1b23 becomes 12.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class TrainingDigitsHandler(
    private val trainingState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        trainingState.value = value.filter { it.isDigit() }.take(2)
    }
}
