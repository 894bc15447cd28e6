package com.sollelor.juniorcollege.ui.screens.help

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.ManualDoc
import com.sollelor.juniorcollege.util.ManualPdf
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Builds the manual PDF on the IO dispatcher, then clears the busy flag and
//    either shares the PDF or shows an error message.
internal suspend fun exportManualPdf(
    context: Context,
    blocks: MutableState<List<ManualDoc.Block>>,
    busy: MutableState<Boolean>,
    message: MutableState<String?>
) {
    // The build runs off the main thread; the state writes below run back in the caller's context.
    val uri = withContext(Dispatchers.IO) {
        ManualPdf.build(context, blocks.value)
    }
    // Cleared before branching, so the busy flag drops whether or not a URI came back.
    busy.value = false

    if (uri != null) {
        // Removes the progress text set when the export began.
        message.value = null
        PdfExporter.sharePdf(context, uri)
    } else {
        message.value = "Could not make the PDF"
    }
}
