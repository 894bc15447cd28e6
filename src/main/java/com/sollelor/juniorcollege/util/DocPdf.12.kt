package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri

/**
 * Generates PDFs from the app data using Android's built-in PdfDocument.
 */
object DocPdf {

    /** Share a generic N-column table as a PDF (columns are scaled to fit the page width). */
    fun table(context: Context, d: TablePrint, base: String): Uri? = try {
        val doc = PdfDocument()
        // Sizes are in PDF points: 595 x 842 is A4 portrait, and landscape swaps the two.
        val pw = if (d.landscape) 842 else 595
        val ph = if (d.landscape) 595 else 842
        val margin = 28f
        val contentW = pw - 2 * margin
        val bottom = ph - 32f
        val total = d.weights.sum()
        // Each column gets its share of the printable width. With weights 1, 2, 1 in portrait (539
        // wide) the widths are 134.75, 269.5 and 134.75.
        val widths = d.weights.map { it / total * contentW }

        val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true; color = Color.BLACK }
        val collegeP = Paint(center).apply { textSize = 14f; typeface = Typeface.DEFAULT_BOLD }
        val titleP = Paint(center).apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD }
        val subP = Paint(center).apply { textSize = 10f }
        val noteP = Paint().apply { textSize = 8f; color = Color.GRAY; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.7f; color = Color.rgb(70, 70, 70) }
        val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(238, 242, 246) }
        val headP = Paint().apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        val cellP = Paint().apply { textSize = 9f; isAntiAlias = true }
        val cellC = Paint(cellP).apply { textAlign = Paint.Align.CENTER }

        val rowH = 18f
        var pageNo = 0
        lateinit var page: PdfDocument.Page
        lateinit var c: Canvas
        var y = 0f
        fun newPage() {
            // The first call has no open page to finish, so the lateinit page is only touched from
            // the second call on.
            if (pageNo > 0) doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pw, ph, pageNo).create())
            c = page.canvas
            var ty = margin
            c.drawText(d.college, pw / 2f, ty, collegeP); ty += 15f
            c.drawText(d.title, pw / 2f, ty, titleP); ty += 13f
            if (d.subtitle.isNotEmpty()) { c.drawText(d.subtitle, pw / 2f, ty, subP); ty += 12f }
            // The count is for the whole table, so every page shows the same total.
            c.drawText("Generated: " + DateUtils.today() + "  |  rows: " + d.rows.size, pw / 2f, ty, noteP)
            y = ty + 14f

            // Header row
            var x = margin
            d.header.forEachIndexed { i, h ->
                if (i < widths.size) {
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), headFill)
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), grid)
                    c.drawText(fitText(h, headP, widths[i] - 8f), x + widths[i] / 2f, y + 12.5f, headP)
                    x += widths[i]
                }
            }
            y += rowH
        }

        newPage()
        for (r in d.rows) {
            // A row that would cross the bottom limit moves to a new page, which repeats the title
            // block and header.
            if (y + rowH > bottom) newPage()
            var x = margin
            r.forEachIndexed { i, v ->
                if (i < widths.size) {
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), grid)
                    if (i in d.leftAligned)
                        // Left-aligned text sits 4 points in and may use the width less 4 points
                        // each side.
                        c.drawText(fitText(v, cellP, widths[i] - 8f), x + 4f, y + rowH - 5.5f, cellP)
                    else
                        c.drawText(fitText(v, cellC, widths[i] - 4f), x + widths[i] / 2f, y + rowH - 5.5f, cellC)
                    x += widths[i]
                }
            }
            y += rowH
        }
        // Finishes the last open page. With no rows this is the single header-only page.
        doc.finishPage(page)
        writeAndUri(context, doc, base)
    } catch (e: Exception) { null }

}
