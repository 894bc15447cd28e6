package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.data.local.entity.ExamEntity

/** Exports attendance for the current exam with the flag set, then closes the sheet. */
internal fun ExportAttendanceDetailedAction(viewModel: ExamHubViewModel, context: android.content.Context, exam: ExamEntity, pickStream: MutableState<Long>, sheetTarget: MutableState<ExamEntity?>): () -> Unit =
    {
        viewModel.exportAttendance(context, exam, pickStream.value.takeIf { it != 0L }, true)
        sheetTarget.value = null
    }
