/*
 * Stores the chosen class id as given, with no filtering of null or negative values.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.MutableState

class ClassIdSetter(
    private val classIdState: MutableState<Long?>
) : (Long?) -> Unit {
    override fun invoke(id: Long?) {
        classIdState.value = id
    }
}
