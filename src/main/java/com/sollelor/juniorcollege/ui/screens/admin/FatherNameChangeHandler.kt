/*
 * Stores each string it receives into the father name state unchanged, overwriting earlier text.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class FatherNameChangeHandler(
    private val fatherNameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        fatherNameState.value = it
    }
}
