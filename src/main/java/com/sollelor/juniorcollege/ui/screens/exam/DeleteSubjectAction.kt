/*
 * No-argument callback that passes its fixed subject to the view model's deleteSubject, then sets
 * the shared deleteTarget state to null, in that order.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

internal class DeleteSubjectAction(
    private val viewModel: SubjectsViewModel,
    private val subject: SubjectEntity,
    private val deleteTarget: MutableState<SubjectEntity?>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteSubject(subject)
        deleteTarget.value = null
    }
}
