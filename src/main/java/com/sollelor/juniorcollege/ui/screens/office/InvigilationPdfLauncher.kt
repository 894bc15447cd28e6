/*
 * Builds a PDF chart of an exam's invigilation duties and hands it to the share flow, as a
 * no-argument callback. Each call launches a coroutine in the given scope and reads the college
 * name. It then renders the chart on the IO dispatcher, off the main thread, and either shares the
 * file or shows a toast.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

internal class InvigilationPdfLauncher(
    private val scope: CoroutineScope,
    private val app: SollelorApp,
    private val context: Context,
    private val examName: String,
    private val duties: List<OfficeLogic.Duty>,
    private val counts: List<List<String>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // first() reads only the current value of the flow; a null record falls back to the
            // fixed college name.
            val college = app.masterRepository.collegeDetails().first()?.name ?: "Greenfield College"
            val uri = withContext(Dispatchers.IO) {
                DocPdf.invigilationChart(
                    context,
                    DocPdf.InvigilationPrint(
                        collegeName = college,
                        title = "Invigilation duties — $examName",
                        rows = duties.map {
                            // Four cells per duty. A duty with missing 2 appends " (2 short)" to
                            // its staff list, and missing 0 adds nothing.
                            listOf(
                                FlexibleDate.toDisplay(it.date),
                                "Sitting ${it.session}",
                                it.room,
                                it.staff.joinToString(", ") +
                                    if (it.missing > 0) " (${it.missing} short)" else ""
                            )
                        },
                        counts = counts
                    )
                )
            }
            // A null uri means no chart was produced, so the user gets a toast instead.
            if (uri != null) {
                PdfExporter.sharePdf(context, uri)
            } else {
                toast(context, "Could not build the PDF")
            }
        }
    }
}
