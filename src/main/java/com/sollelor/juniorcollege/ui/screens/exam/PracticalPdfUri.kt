/*
 * Renders the document through DocPdf.examAttendance, the same call attendancePdfUri makes, and
 * returns its nullable Uri.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import android.net.Uri
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.ExamAttendanceSheet

internal suspend fun practicalPdfUri(context: Context, doc: ExamAttendanceSheet.Doc): Uri? =
    DocPdf.examAttendance(context, doc)
