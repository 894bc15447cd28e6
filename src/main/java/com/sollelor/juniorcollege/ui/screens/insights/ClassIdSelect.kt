/*
 * Stores the picked class id, null included, in the shared classId state.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import androidx.compose.runtime.MutableState

internal class ClassIdSelect(
    private val classId: MutableState<Long?>,
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        classId.value = it
    }
}
