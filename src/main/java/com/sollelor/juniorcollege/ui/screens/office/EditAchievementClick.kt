/*
 * Click handler that marks one achievement for editing by storing it in the shared editing state,
 * replacing any earlier selection.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.runtime.MutableState

import com.sollelor.juniorcollege.data.local.entity.AchievementEntity

internal class EditAchievementClick(
    private val entity: AchievementEntity,
    private val editing: MutableState<AchievementEntity?>,
) : Function0<Unit> {
    override fun invoke() { editing.value = entity }
}
