/*
 * Stores each incoming string unchanged in the to-address state, without trimming or validation.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class ToAddressChangeHandler(
    private val toAddressState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        toAddressState.value = value
    }
}
