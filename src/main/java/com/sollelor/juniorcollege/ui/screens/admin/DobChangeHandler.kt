/*
 * Copies each string it receives into the dob state unchanged, with no parsing.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class DobChangeHandler(
    private val dobState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        dobState.value = it
    }
}
