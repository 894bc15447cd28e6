/*
 * Lays out manual blocks on A4 pages with Android's PdfDocument, saves the PDF in the app cache
 * and returns a content Uri for it. The local helpers share one cursor y, plus the current page
 * and canvas. ensure starts a page when the next piece would cross the bottom limit, newPage
 * finishes the old page and stamps the footer, and wrap and drawWrapped break text and advance y.
 * Any exception makes the call return null.
 */
package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Renders the manual blocks to a page-numbered PDF on-device with PdfDocument:
 * green headings, body copy, numbered/bulleted lists and grid tables with a
 * shaded header row, on A4 pages with a running footer.
 */
object ManualPdf {

    @JvmField
    val GREEN = Color.rgb(15, 123, 46)

    fun build(context: Context, blocks: List<ManualDoc.Block>): Uri? = try {
        // Sizes are in points. With the 46 pt margin the text column is 595 - 92 = 503 wide, and
        // text stops at 842 - 56 = 786, above the footer line at 818.
        val W = 595; val H = 842 // A4 @ 72dpi
        val m = 46f
        val maxW = W - m * 2
        val bodyY = H - 56

        val doc = PdfDocument()
        val body = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10.5f; color = Color.rgb(26, 26, 26)
        }
        val bold = Paint(body).apply { typeface = Typeface.DEFAULT_BOLD }
        val small = Paint(body).apply { textSize = 9f; color = Color.GRAY }
        val rule = Paint().apply { color = Color.rgb(190, 205, 190); strokeWidth = 0.7f }

        var pageNo = 0
        var page: PdfDocument.Page? = null
        var c: Canvas? = null
        var y = 0f

        // Finishes any open page first, so only one page is open at a time. It then puts y back at
        // the top margin and draws the title and the right-aligned page number.
        fun newPage() {
            page?.let { doc.finishPage(it) }
            pageNo++
            val info = PdfDocument.PageInfo.Builder(W, H, pageNo).create()
            page = doc.startPage(info)
            c = page!!.canvas
            y = m
            c!!.drawText("VIMTAS ERP — Full Manual", m, H - 24f, small)
            val num = "Page $pageNo"
            c!!.drawText(num, W - m - small.measureText(num), H - 24f, small)
        }

        // The first call always opens a page. After that, a new page starts only when h more
        // points would pass the bottom limit.
        fun ensure(h: Float) {
            if (page == null || y + h > bodyY) newPage()
        }

        /** Wrap [text] into drawable lines, handling inline Markdown markup. */
        fun wrap(text: String, p: Paint, width: Float): List<String> {
            val out = mutableListOf<String>()
            var line = ""
            for (word in ManualDoc.plain(text).split(' ')) {
                val t = if (line.isEmpty()) word else "$line $word"
                // A word wider than the column still goes alone on its own line, so the loop
                // always moves on. Text whose words are all empty gives no lines.
                if (p.measureText(t) <= width || line.isEmpty()) line = t
                else { out += line; line = word }
            }
            if (line.isNotEmpty()) out += line
            return out
        }

        // y marks the top of the next line, and adding the text size gives the baseline. Each line
        // is checked on its own, so long text can flow onto the next page.
        fun drawWrapped(text: String, p: Paint, x: Float, width: Float, gap: Float = 3.5f) {
            for (l in wrap(text, p, width)) {
                ensure(p.textSize + gap)
                y += p.textSize
                c!!.drawText(l, x, y, p)
                y += gap
            }
        }

        newPage()
        for (block in blocks) when (block) {
            is ManualDoc.Block.Heading -> {
                val p = Paint(bold).apply {
                    textSize = when (block.level) { 1 -> 18f; 2 -> 14f; else -> 11.5f }
                    color = if (block.level <= 2) GREEN else Color.rgb(26, 26, 26)
                }
                if (block.level == 1 && y > m + 1) newPage() // level-1 heading starts on a fresh page
                y += if (block.level == 2) 10f else 6f
                // For a level-1 heading this asks for 18 * 2 + 40 = 76 points, so the heading is
                // not left alone at the bottom of a page.
                ensure(p.textSize * 2 + 40f) // keep heading with some following content
                drawWrapped(block.text, p, m, maxW)
                if (block.level <= 2) {
                    y += 2f; c!!.drawLine(m, y, m + maxW, y, rule); y += 6f
                }
            }
            is ManualDoc.Block.Para -> {
                y += 3f
                drawWrapped(block.text, body, m, maxW)
                y += 3f
            }
            is ManualDoc.Block.Item -> {
                val indent = 16f * (block.depth)
                val x = m + 14f + indent
                // Numbered items show a label such as "3.". Other items get a bullet at depth 0
                // and a dash deeper. For example, depth 1 puts the text at 46 + 14 + 16 = 76.
                val bullet = block.number?.let { "$it." } ?: (if (block.depth == 0) "•" else "–")
                // This reserves 14.5 points, more than the 14 that drawWrapped needs for the first
                // line. So the bullet and its first line always share a page, on the same baseline
                // y + textSize.
                ensure(body.textSize + 4f)
                val bx = x - body.measureText(bullet) - 5f
                c!!.drawText(bullet, bx, y + body.textSize, body)
                drawWrapped(block.text, body, x, maxW - (x - m))
            }
            is ManualDoc.Block.Table -> {
                y += 4f
                // The header sets the column count. Cells beyond it are not drawn, missing cells
                // are blank, and an empty header still gives one column.
                val cols = maxOf(block.head.size, 1)
                val colW = maxW / cols
                val cellP = Paint(body).apply { textSize = 9.5f }
                val cellBold = Paint(cellP).apply { typeface = Typeface.DEFAULT_BOLD }
                val rows = buildList {
                    add(block.head); addAll(block.rows)
                }
                for ((ri, row) in rows.withIndex()) {
                    val p = if (ri == 0) cellBold else cellP
                    // pre-wrap cells to compute row height
                    val cellLines = (0 until cols).map { ci ->
                        wrap(row.getOrElse(ci) { "" }, p, colW - 8f)
                    }
                    val lines = cellLines.maxOf { it.size }.coerceAtLeast(1)
                    // For example, two lines at 9.5 pt give 2 * 12.5 + 8 = 33 points. A row is
                    // never split across pages.
                    val rowH = lines * (p.textSize + 3f) + 8f
                    ensure(rowH)
                    if (ri == 0) {
                        c!!.drawRect(m, y, m + maxW, y + rowH, Paint().apply { color = Color.rgb(234, 242, 232) })
                    }
                    for (ci in 0 until cols) {
                        val cx = m + ci * colW + 4f
                        var cy = y + 4f
                        for (l in cellLines[ci]) {
                            cy += p.textSize
                            c!!.drawText(l, cx, cy, p)
                            cy += 3f
                        }
                    }
                    y += rowH
                    c!!.drawLine(m, y, m + maxW, y, rule)
                }
                y += 8f
            }
        }

        page?.let { doc.finishPage(it) }

        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(dir, "Sollelor_ERP_Manual.pdf")
        // The document is closed even if writing fails.
        try { FileOutputStream(file).use { doc.writeTo(it) } } finally { doc.close() }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    } catch (e: Exception) { null }

    /** Markdown copy written to the exports cache folder. */
    fun textFile(context: Context, md: String): Uri? = try {
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        val file = File(dir, "Sollelor_ERP_Manual.md").apply { writeText(md) }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    } catch (e: Exception) { null }
}
