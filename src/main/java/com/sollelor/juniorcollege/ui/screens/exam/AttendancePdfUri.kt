/*
 * Renders the document through DocPdf.examAttendance and returns the Uri it gives, which may be
 * null.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.ExamAttendanceSheet

internal suspend fun attendancePdfUri(
    context: Context,
    doc: ExamAttendanceSheet.Doc,
): Uri? = DocPdf.examAttendance(context, doc)
