/*
 * Builds PDF exports in an "exports" folder under the app cache and hands back a FileProvider
 * content uri, or null if any step throws. textToPdf lays wrapped monospace text over as many A4
 * pages as it needs, while gridPdf draws one table on a single A4 page. The returned uri is then
 * passed to sharePdf (in-app viewer), shareChooser (send to another app) or printPdf, whose
 * adapter copies the finished file to the print framework. exportAndShare chains textToPdf and
 * sharePdf.
 */
package com.sollelor.juniorcollege.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/** Document exports — text and grids rendered to a PDF, exposed via FileProvider. */
object PdfExporter {

    /** Render plain text to a PDF file (returns its content uri) — no share sheet. */
    fun textToPdf(
        context: Context,
        fileNameBase: String,
        body: String,
        wide: Boolean = false,
    ): Uri? {
        // Created outside the try so that the catch block can still close it.
        val doc = PdfDocument()
        return try {
            val paint = Paint().apply {
                textSize = if (wide) 8f else 10f
                typeface = Typeface.MONOSPACE
                isAntiAlias = true
            }
            // Sizes are A4 in points; wide swaps width and height for landscape and uses smaller
            // text and spacing.
            val pageW = if (wide) 842 else 595      // A4 pt
            val pageH = if (wide) 595 else 842
            val margin = if (wide) 28f else 40f
            val lineH = if (wide) 11f else 14f
            val usable = pageH - 2 * margin
            // Portrait gives (842 - 80) / 14 = 54.4, so 54 lines; wide gives (595 - 56) / 11 = 49
            // lines per page.
            val maxLines = (usable / lineH).toInt()
            // Each source line is wrapped on its own at 92 or 138 characters. An empty body still
            // yields one empty line, so at least one page is always produced.
            val lines = body.split("\n").flatMap { wrap(it, if (wide) 138 else 92) }
            var idx = 0
            var pageNum = 1
            // Each pass fills one page, until every line is drawn or the page reaches maxLines.
            while (idx < lines.size) {
                val info = PdfDocument.PageInfo.Builder(pageW, pageH, pageNum).create()
                val page = doc.startPage(info)
                // y is a text baseline, so the first line sits one line height below the top
                // margin.
                var y = margin + lineH
                var n = 0
                while (idx < lines.size && n < maxLines) {
                    val line = lines[idx]
                    // A line holding only a form feed ends the page early and is consumed. At the
                    // top of a page (n == 0) it is simply skipped, so two breaks in a row do not
                    // leave a blank page.
                    if (line == "\u000C") { idx++; if (n > 0) break; continue }
                    page.canvas.drawText(line, margin, y, paint)
                    y += lineH; idx++; n++
                }
                doc.finishPage(page)
                pageNum++
            }
            // The timestamp in the name keeps each export from overwriting an earlier file with
            // the same base name.
            val dir = File(context.cacheDir, "exports").apply { mkdirs() }
            val file = File(dir, "${fileNameBase}_${System.currentTimeMillis()}.pdf")
            file.outputStream().use { doc.writeTo(it) }
            doc.close()
            // getUriForFile throws if no provider with this authority covers the file; the catch
            // turns that into null.
            FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", file)
        } catch (e: Exception) { runCatching { doc.close() }; null }
    }

    /** Open the app's own in-app PDF viewer. */
    fun sharePdf(context: Context, uri: Uri) {
        // The uri is passed as a string extra, and the read grant lets the preview screen open the
        // content uri.
        val intent = Intent(context, PdfPreviewActivity::class.java)
            .putExtra("pdf_uri", uri.toString())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Starting an activity from a non-Activity context requires a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Manual share chooser for a PDF uri. */
    fun shareChooser(context: Context, uri: Uri) {
        // The read grant lets whichever app is picked read the content uri.
        val s = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(s, "Share PDF")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Print a PDF uri through the Android print framework. */
    fun printPdf(context: Context, uri: Uri, jobName: String = "Acme document") {
        // Returns silently when the print service is unavailable.
        val pm = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
        pm.print(jobName, PdfPrintAdapter(context, uri, jobName), PrintAttributes.Builder().build())
    }

    /**
     * Render a table grid (two-line header, labelled rows, red-filled cells,
     * band separators, footer) to one A4 portrait PDF.
     */
    fun gridPdf(
        context: Context,
        fileNameBase: String,
        title: String,
        subtitle: String,
        head: List<String>,                 // header text, optional second line after "\n"
        rowLabels: List<Pair<String, String>>, // (dayName, period)
        cells: List<List<String>>,
        red: List<List<Boolean>>,
        bandStarts: Set<Int>,
        footer: String,
    ): Uri? {
        // Shrink the paint's text size until [s] fits in width [w].
        fun fit(p: Paint, s: String, w: Float, size: Float) {
            // Starts at size and steps down by 0.3 until the text fits within w with 2pt spare. It
            // stops once the size falls to about 3.6, so very long text can still overflow.
            p.textSize = size
            while (p.measureText(s) > w - 2f && p.textSize > 3.6f) p.textSize = p.textSize - 0.3f
        }

        val doc = PdfDocument()
        return try {
            val pageW = 595f; val pageH = 842f // A4 portrait
            val m = 18f
            // Only one page is created. More rows shrink the row height instead of adding pages.
            val info = PdfDocument.PageInfo.Builder(pageW.toInt(), pageH.toInt(), 1).create()
            val page = doc.startPage(info)
            val c = page.canvas
            val txt = Paint().apply { isAntiAlias = true; color = Color.BLACK }
            val bold = Paint(txt).apply { typeface = Typeface.DEFAULT_BOLD }
            val linePaint = Paint().apply { color = Color.rgb(120, 120, 120); strokeWidth = 0.4f }
            val thick = Paint().apply { color = Color.BLACK; strokeWidth = 1.2f }
            val redFill = Paint().apply { color = Color.rgb(251, 213, 213) }
            val headFill = Paint().apply { color = Color.rgb(235, 238, 243) }

            // Title
            bold.textSize = 12f; bold.textAlign = Paint.Align.CENTER
            // Title baseline is at 30pt and subtitle at 42pt; the grid starts at 50pt.
            c.drawText(title, pageW / 2, m + 12f, bold)
            txt.textSize = 8f; txt.textAlign = Paint.Align.CENTER
            c.drawText(subtitle, pageW / 2, m + 24f, txt)
            var top = m + 32f
            val cellH0 = 22f            // header rows
            val footH = 14f
            // Column width and row height sized to fit [head] columns and [rowLabels] rows.
            val dayW = 26f; val perW = 18f
            // Example: 595 - 36 - 26 - 18 = 515pt shared by the columns, so 5 columns are 103pt
            // each. The coercion avoids dividing by zero when head is empty.
            val colW = (pageW - 2 * m - dayW - perW) / head.size.coerceAtLeast(1)
            // The height left is 842 - 50 - 22 - 14 - 18 = 738pt. With 40 rows that gives 18.45pt,
            // capped to 16. With 100 rows it gives 7.38pt, and rowFont then clamps 4.38 up to 4.5.
            val fitH = ((pageH - top - cellH0 - footH - m) / rowLabels.size.coerceAtLeast(1)).coerceAtMost(16f)
            val cellH = fitH
            val rowFont = (cellH - 3f).coerceIn(4.5f, 7.5f)

            // Header row 1+2 (merged dayW / perW)
            c.drawRect(m, top, pageW - m, top + cellH0, headFill)
            // Every fit call resets the shared paint's size, so each label is sized on its own.
            bold.textAlign = Paint.Align.CENTER
            fit(bold, "Day", dayW, 7f); c.drawText("Day", m + dayW / 2, top + 14f, bold)
            fit(bold, "P", perW, 7f); c.drawText("P", m + dayW + perW / 2, top + 14f, bold)
            head.forEachIndexed { i, h ->
                val cx = m + dayW + perW + i * colW + colW / 2
                // The first header line is bold at 9pt below the top; an optional second line is
                // regular at 18pt.
                val parts = h.split("\n")
                fit(bold, parts[0], colW, 7f); c.drawText(parts[0], cx, top + 9f, bold)
                if (parts.size > 1) { fit(txt, parts[1], colW, 6f); c.drawText(parts[1], cx, top + 18f, txt) }
            }
            // top now marks the body start, so the rules below use top - cellH0 to reach the
            // header's top edge.
            top += cellH0
            // Body rows
            rowLabels.forEachIndexed { r, (day, per) ->
                val ry = top + r * cellH
                // A missing red row gives no fill. Fills are drawn before the text so the text
                // stays on top.
                red.getOrNull(r)?.forEachIndexed { ci, isRed ->
                    if (isRed) c.drawRect(m + dayW + perW + ci * colW, ry, m + dayW + perW + (ci + 1) * colW, ry + cellH, redFill)
                }
                // Puts the baseline a third of a font size below the row's middle, which roughly
                // centres the text.
                val ty = ry + cellH / 2 + rowFont / 3
                // Empty day labels are skipped; the day text is set half a point larger than the
                // other cells.
                if (day.isNotEmpty()) { fit(bold, day, dayW, rowFont + 0.5f); c.drawText(day, m + dayW / 2, ty, bold) }
                fit(txt, per, perW, rowFont); c.drawText(per, m + dayW + perW / 2, ty, txt)
                // cells must have an entry for every row label. A shorter list throws, and the
                // catch returns null.
                cells[r].forEachIndexed { ci, v ->
                    if (v.isNotEmpty()) {
                        fit(txt, v, colW, rowFont)
                        c.drawText(v, m + dayW + perW + ci * colW + colW / 2, ty, txt)
                    }
                }
                // row top rule (thick where a band starts)
                c.drawLine(m, ry, pageW - m, ry, if (r in bandStarts) thick else linePaint)
            }
            val bottom = top + rowLabels.size * cellH
            c.drawLine(m, bottom, pageW - m, bottom, thick)
            // top edge and verticals
            c.drawLine(m, top - cellH0, pageW - m, top - cellH0, thick)
            c.drawLine(m, top - cellH0, m, bottom, thick)
            c.drawLine(m + dayW, top - cellH0, m + dayW, bottom, linePaint)
            c.drawLine(m + dayW + perW, top - cellH0, m + dayW + perW, bottom, thick)
            // Draws each column's right edge, with the last one thick to close the frame.
            for (ci in 1..head.size) {
                c.drawLine(m + dayW + perW + ci * colW, top - cellH0, m + dayW + perW + ci * colW, bottom,
                    if (ci == head.size) thick else linePaint)
            }
            txt.textAlign = Paint.Align.LEFT; txt.textSize = 6.5f
            // The footer is left-aligned, 10pt below the grid's bottom rule.
            c.drawText(footer, m, bottom + 10f, txt)
            doc.finishPage(page)
            val dir = File(context.cacheDir, "exports").apply { mkdirs() }
            val file = File(dir, "${fileNameBase}_${System.currentTimeMillis()}.pdf")
            file.outputStream().use { doc.writeTo(it) }
            doc.close()
            FileProvider.getUriForFile(
                context, "${context.packageName}.fileprovider", file)
        } catch (e: Exception) { runCatching { doc.close() }; null }
    }

    /** One-shot: build the PDF and share it. */
    fun exportAndShare(context: Context, fileNameBase: String, body: String, wide: Boolean = false) {
        // If the PDF cannot be built, nothing is shown.
        textToPdf(context, fileNameBase, body, wide)?.let { sharePdf(context, it) }
    }

    /** Simple word wrap to a character width (monospace-ish). */
    fun wrap(s: String, width: Int): List<String> {
        if (s.length <= width) return listOf(s)
        val out = mutableListOf<String>(); var cur = StringBuilder()
        s.split(" ").forEach { w ->
            if (cur.isNotEmpty() && cur.length + 1 + w.length > width) { out.add(cur.toString()); cur = StringBuilder() }
            if (cur.isNotEmpty()) cur.append(" "); cur.append(w)
        }
        if (cur.isNotEmpty()) out.add(cur.toString())
        return out
    }

    /**
     * Streams an existing PDF file to the print framework instead of drawing pages.
     */
    class PdfPrintAdapter(
        val context: Context,
        val uri: Uri,
        val name: String,
    ) : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?,
            cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback, extras: Bundle?,
        ) {
            // Cancellation is checked before layout is reported.
            if (cancellationSignal?.isCanceled == true) { callback.onLayoutCancelled(); return }
            // The output name is the job name with spaces made underscores, plus ".pdf". The page
            // count is left unknown because the file is not parsed.
            val info = PrintDocumentInfo.Builder(name.replace(" ", "_") + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build()
            // Reports a change whenever the attributes differ, which prompts the framework to ask
            // for a fresh write.
            callback.onLayoutFinished(info, newAttributes != oldAttributes)
        }

        override fun onWrite(
            pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
            cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback,
        ) {
            try {
                // Copies the file's bytes unchanged, whatever page ranges were requested.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(destination.fileDescriptor).use { output ->
                        input.copyTo(output)
                    }
                }
                // Reports every page as written because the whole file is sent.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: Exception) {
                // Any exception during the copy is reported as a failed write with its message.
                callback.onWriteFailed(e.message)
            }
        }
    }
}
