/*
 * Hands xlsx writing of the document to ExamAttendanceSheet, passes base through, and returns its
 * nullable Uri.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.util.ExamAttendanceSheet

internal suspend fun attendanceXlsxUri(
    context: Context,
    doc: ExamAttendanceSheet.Doc,
    base: String,
): Uri? = ExamAttendanceSheet.writeXlsx(context, doc, base)
