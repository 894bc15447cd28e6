package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** CSV text for the insight screens' exports. */
object Exporter {
    /** Header line, then one line per row; a cell holding a comma, quote or line break is quoted. */
    fun csv(header: List<String>, rows: List<List<String>>): String =
        (listOf(header) + rows).joinToString("\r\n") { row ->
            row.joinToString(",") { c -> if (c.any { it in ",\"\n\r" }) "\"" + c.replace("\"", "\"\"") + "\"" else c }
        }
}

/** A file name made of letters, digits, '-' and '_' only ("Unit Test 1" gives "Unit_Test_1"). */
fun safeName(s: String): String = s.trim().replace(Regex("[^A-Za-z0-9_-]+"), "_")

/**
 * Writes [csv] to [fileName] in the cache's exports folder and hands a share chooser for it to
 * [launch]; a failure is reported to [onError] instead.
 */
fun executeShareCsv(context: Context, fileName: String, csv: String, launch: (Intent) -> Unit, onError: (String) -> Unit) {
    runCatching {
        val file = File(File(context.cacheDir, "exports").apply { mkdirs() }, fileName)
        file.writeText(csv)
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        launch(Intent.createChooser(send, "Share CSV").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure { onError("Could not make the file") }
}
