/*
 * Callback that copies each Long? it receives, including null, into the shared class id state.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState

private class ClassIdSetter(
    private val classIdState: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(value: Long?) {
        classIdState.value = value
    }
}
