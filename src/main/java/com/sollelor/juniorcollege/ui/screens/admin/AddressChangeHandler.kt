/*
 * Stores each string it receives into the address state unchanged, overwriting the previous text.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class AddressChangeHandler(
    private val addressState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        addressState.value = it
    }
}
