package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Context
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.SimpleXlsx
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
        // invoke returns at once. The share happens later and is dropped if the scope is cancelled
        // first.
        scope.launch {
            // The file is written on the IO dispatcher so the thread running the scope is not
            // blocked.
            val uri = withContext(Dispatchers.IO) {
                SimpleXlsx.writeShareable(
                    context,
                    listOf(CommandCenter.sheet(report)),
                    "morning_report",
                )
            }
            // A null uri means there is no file to hand on, so no share is started.
            if (uri != null) PdfExporter.sharePdf(context, uri)
        }
    }
}
