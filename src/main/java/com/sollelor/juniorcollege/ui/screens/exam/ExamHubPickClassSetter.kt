/*
 * Turns a Compose state holder into a callable class-id setter.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState

class ExamHubPickClassSetter(
    private val pickClassState: MutableState<Long?>,
) : (Long?) -> Unit {
    // Stores the selected class id.
    override fun invoke(it: Long?) {
        // Null is written as is, with no check.
        pickClassState.value = it
    }
}
