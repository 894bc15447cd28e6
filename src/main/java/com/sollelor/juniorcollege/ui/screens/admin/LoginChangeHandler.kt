/*
 * Stores login input with leading and trailing whitespace removed, so "  a b " becomes "a b".
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

class LoginChangeHandler(
    private val loginState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        loginState.value = it.trim()
    }
}
