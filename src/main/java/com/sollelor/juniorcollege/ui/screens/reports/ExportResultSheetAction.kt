/*
 * Exports the given sheet's text through PdfExporter.exportAndShare under the name result_sheet.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import com.sollelor.juniorcollege.util.PdfExporter

internal class ExportResultSheetAction(
    private val sheet: ResultSheet?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // A null sheet makes this a no-op.
        sheet?.let { PdfExporter.exportAndShare(context, "result_sheet", sheetText(it)) }
    }
}
