/*
 * Each call sets the relation state to the single relation fixed when the handler was built.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.runtime.MutableState

internal class RelationSelectHandler(
    private val selectedRelation: String,
    private val relationState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        relationState.value = selectedRelation
    }
}
