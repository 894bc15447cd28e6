/*
 * Turns a CommandCenter.Report into a one-table PDF and shares it. invoke launches a coroutine on
 * the given scope and builds the file with DocPdf.table on the IO dispatcher. It then resumes on
 * the scope's context to call PdfExporter.sharePdf.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.DocPdf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Build the morning report PDF off the main thread and share it. */
class MorningReportPdfShare(
    private val scope: CoroutineScope,
    private val context: Context,
    private val report: CommandCenter.Report,
) {
    fun invoke() {
        scope.launch {
            val uri = withContext(Dispatchers.IO) {
                // Each report item becomes one row: level label, count, text, and its lines joined
                // by commas. The subtitle is the date, with the holiday appended in parentheses
                // when one is set.
                DocPdf.table(
                    context,
                    DocPdf.TablePrint(
                        report.college, "Morning report", report.date + (report.holiday?.let { " ($it)" } ?: ""),
                        listOf("Priority", "Count", "Needs attention", "Details"),
                        report.items.map { listOf(it.level.label, it.count.toString(), it.text, it.lines.joinToString(", ")) },
                        listOf(1.2f, 0.7f, 3f, 5f), setOf(2, 3), landscape = false,
                    ),
                    "morning_report",
                )
            }
            // When DocPdf.table returns null, sharing is skipped.
            if (uri != null) PdfExporter.sharePdf(context, uri)
        }
    }
}
