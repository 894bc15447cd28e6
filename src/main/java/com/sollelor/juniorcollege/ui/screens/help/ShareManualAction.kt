package com.sollelor.juniorcollege.ui.screens.help

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.ManualPdf

// Writes the manual text to a file and offers it through the system share
// sheet. A failure to start the chooser is ignored.
internal class ShareManualAction(
    private val context: Context,
    private val rowScope: RowScope,
    private val md: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Without a file there is nothing to share, so the action does nothing.
        val uri = ManualPdf.textFile(context, md.value) ?: return

        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Demo Campus — Full Manual")
            // Lets the app chosen in the chooser read the attached file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // startActivity can throw when no activity can handle the intent.
        runCatching {
            context.startActivity(Intent.createChooser(send, "Share the manual"))
        }
    }
}
