/*
 * Copies each incoming string as-is into the to-address state it was built with.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class ToAddressEditHandler(
    private val toAddressState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        toAddressState.value = value
    }
}
