/*
 * Writes a CommandCenter.Report as a one-sheet spreadsheet and shares it. invoke launches on the
 * given scope and builds the workbook from CommandCenter.sheet with SimpleXlsx.writeShareable on
 * the IO dispatcher.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.SimpleXlsx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Build the morning report spreadsheet off the main thread and share it. */
class MorningReportSheetShare(
    private val scope: CoroutineScope,
    private val context: Context,
    private val report: CommandCenter.Report,
) {
    fun invoke() {
        // launch does not block, so invoke returns at once while writing and sharing run later in
        // the scope.
        scope.launch {
            val xlsx = withContext(Dispatchers.IO) {
                SimpleXlsx.writeShareable(
                    context,
                    listOf(CommandCenter.sheet(report)),
                    "morning_report",
                )
            }
            // Runs on the scope's context after the IO block finishes, passing the xlsx MIME type
            // and "Morning report" as the title.
            ExamAttendanceSheet.share(
                context,
                xlsx,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "Morning report",
            )
        }
    }
}
