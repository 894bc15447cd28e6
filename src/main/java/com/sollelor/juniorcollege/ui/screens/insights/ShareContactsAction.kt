/*
 * Exports vCard text to a file and hands it to other apps through a chooser. A file-provider
 * content URI is used, so the file itself stays in the app's cache. Any failure while writing the
 * file or launching the chooser ends in a toast instead of a crash.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.core.content.FileProvider
import java.io.File

/** Writes the vCard text to a cache file and opens the share sheet for it. */
class ShareContactsAction(
    private val columnScope: ColumnScope,
    private val context: Context,
    private val vcf: String,
) : () -> Unit {
    override fun invoke() {
        runCatching {
            val dir = File(context.cacheDir, "exports").apply { mkdirs() }
            // The millisecond timestamp gives each export its own file name.
            val file = File(dir, "sollelor_parents_" + System.currentTimeMillis() + ".vcf")
            file.writeText(vcf)
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/x-vcard"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(send, "Share contacts file"))
        }.onFailure {
            toast(context, "Could not make the file")
        }
    }
}
