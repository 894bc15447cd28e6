/*
 * Writes the document as xlsx through ExamAttendanceSheet with the fixed base "practical_batches"
 * and returns its nullable Uri.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.util.ExamAttendanceSheet

internal suspend fun practicalXlsxUri(context: Context, doc: ExamAttendanceSheet.Doc): Uri? =
    ExamAttendanceSheet.writeXlsx(context, doc, "practical_batches")
