package com.sollelor.juniorcollege.ui.screens.help

import android.content.Context
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.ManualDoc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Marks the screen busy, shows a progress message and starts the PDF export
//    in the given scope.
internal class ExportManualAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val context: Context,
    private val blocks: MutableState<List<ManualDoc.Block>>
) : () -> Unit {

    override fun invoke() {
        // Set before launching, so the busy state shows at once; exportManualPdf clears it.
        busy.value = true
        message.value = "Making the PDF…"

        // The job belongs to scope, so cancelling that scope also cancels the export.
        scope.launch { exportManualPdf(context, blocks, busy, message) }
    }
}
