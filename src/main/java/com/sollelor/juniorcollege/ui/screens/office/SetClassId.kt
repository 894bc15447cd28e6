/*
 * Callback that stores a class id, or null to clear it, into shared state; its type matches
 * ClassIdOf's result.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class SetClassId(
    private val classId: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(it: Long?) {
        classId.value = it
    }
}
