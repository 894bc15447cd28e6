/*
 * Callback that stores each received Boolean into the shared add-achievements state, replacing the
 * previous value.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

class SetAddAchievements(
    private val addAchievements: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        addAchievements.value = it
    }
}
