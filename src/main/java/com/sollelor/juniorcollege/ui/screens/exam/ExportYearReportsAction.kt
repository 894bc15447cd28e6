package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Exports the year reports for the picked class and stream. Does nothing if either
 * selector is unset; the year picker is hidden afterwards in both cases.
 */
internal fun ExportYearReportsAction(viewModel: ExamHubViewModel, context: Context, pickClass: MutableState<Long?>, pickStream: MutableState<Long?>, showYear: MutableState<Boolean>): () -> Unit =
    {
        val classId = pickClass.value
        val streamId = pickStream.value
        if (classId != null && streamId != null) viewModel.exportYearReports(context, classId, streamId)
        showYear.value = false
    }
