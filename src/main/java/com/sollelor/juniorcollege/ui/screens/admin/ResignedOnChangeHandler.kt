/*
 * Stores each incoming string unchanged in the resigned-on state, without date parsing or checks.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class ResignedOnChangeHandler(
    private val resignedOnState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        resignedOnState.value = value
    }
}
