/*
 * No-argument callback that sets the shared deleteTarget state to null, dropping the pending
 * subject without deleting it.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

internal class ClearDeleteTargetAction(
    private val deleteTarget: MutableState<SubjectEntity?>,
) : Function0<Unit> {
    override fun invoke() {
        deleteTarget.value = null
    }
}
