package com.sollelor.juniorcollege.ui.screens.help

import androidx.compose.runtime.MutableState

// Stores the typed search text in the query state.
internal class UpdateQueryAction(
    private val query: MutableState<String>
) : (String) -> Unit {

    override fun invoke(text: String) {
        // Each change replaces the whole query, with no trimming or filtering here.
        query.value = text
    }
}
