package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.net.Uri
import kotlin.jvm.internal.Ref

object DocPdf {

    /** Draws the table header row at the current y and advances y past it. */
    fun tableHeader(d: TablePrint, c: Ref.ObjectRef<Canvas?>, margin: Float, y: Ref.FloatRef, contentW: Float,
        headFill: Paint, headP: Paint, widths: List<Float>, grid: Paint) {
        // Leaves 2 of padding on each side of a cell. widths needs an entry for every header, and
        // empty headers make maxOf throw.
        val lines = d.headers.mapIndexed { i, h -> wrapToWidth(h, headP, widths[i] - 4f) }
        val rows = lines.maxOf { it.size }
        // Each wrapped line takes 10, plus 6 padding, with a floor of 22. One line gives 22 and
        // three lines give 36.
        val hh = (6f + rows * 10f).coerceAtLeast(22f)
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + hh), headFill)
        var x = margin
        lines.forEachIndexed { i, ln ->
            c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + hh), grid)
            // Centres the wrapped block vertically and adds 8 for the baseline. For example, two
            // lines give hh 26 and a first baseline at y + 3 + 8 = y + 11.
            var ty = y.element + (hh - ln.size * 10f) / 2f + 8f
            // Text is drawn at the column centre, so headP is expected to be centre-aligned.
            ln.forEach { l -> c.element!!.drawText(l, x + widths[i] / 2f, ty, headP); ty += 10f }
            x += widths[i]
        }
        y.element += hh
    }

    /* ---------- Annual report ---------- */

    /** Annual report: header band, sections with paragraphs and tables, photo grid. */
    fun annualReport(context: Context, d: AnnualReport): Uri? = try {
        // Any exception while drawing or writing returns null instead of a Uri.
        val doc = android.graphics.pdf.PdfDocument()
        val f = Flow(doc, d.collegeName)
        // green header band
        val green = Color.rgb(20, 90, 40)
        f.c.drawRect(0f, 0f, 595f, 150f, Paint().apply { color = green })
        val p = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true; color = Color.WHITE }
        // 297.5 is half of 595, so centred text sits mid-page.
        f.c.drawText(d.collegeName.uppercase(), 297.5f, 60f, Paint(p).apply { textSize = 20f; typeface = Typeface.DEFAULT_BOLD })
        f.c.drawText(d.collegeAddress, 297.5f, 82f, Paint(p).apply { textSize = 11f })
        f.c.drawText("ANNUAL REPORT ${d.session}", 297.5f, 122f,
            Paint(p).apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(255, 215, 0) })
        f.y = 170f

        d.sections.forEach { s ->
            f.heading(s.heading)
            s.paras.forEach { f.para(it) }
            // A section with a header but no rows gets no table.
            if (s.tableRows.isNotEmpty()) f.table(s.tableHead, s.tableRows, s.widths)
        }

        if (d.photos.isNotEmpty()) {
            f.heading("Glimpses of the year")
            val cols = 2
            val gap = 20f
            // Page width minus both margins and the gaps between columns, split evenly between the
            // columns.
            val cellW = (595f - 2 * f.margin - gap * (cols - 1)) / cols
            val cellH = 150f
            d.photos.chunked(cols).forEach { row ->
                f.need(cellH + 24f)
                row.forEachIndexed { i, ph ->
                    val left = f.margin + i * (cellW + gap)
                    val img = RectF(left, f.y + 4f, left + cellW, f.y + 4f + cellH)
                    // A photo that fails to load is drawn as a pale placeholder instead.
                    val bmp = loadBitmap(context, ph.uri)
                    if (bmp != null) {
                        f.c.drawBitmap(bmp, null, img, Paint().apply { isFilterBitmap = true })
                    } else {
                        f.c.drawRect(img, Paint().apply { color = Color.rgb(235, 240, 235) })
                    }
                    f.c.drawText(fitText(ph.caption, Paint().apply { textSize = 9f }, cellW), left, f.y + cellH + 16f, Paint().apply { textSize = 9f; isAntiAlias = true })
                }
                f.y += cellH + 24f
            }
        }
        f.finish()
        writeAndUri(context, doc, "annual_report")
    } catch (e: Exception) { null }

    /* ---------- Top performers poster ---------- */

    /** Single-page A4 toppers poster: header band, up to ten photo/name cards, pass line and stream lines. */
    fun toppersPoster(context: Context, d: ToppersPoster): Uri? = try {
        // Any exception while drawing or writing returns null instead of a Uri.
        val doc = android.graphics.pdf.PdfDocument()
        val pageInfo = android.graphics.pdf.PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = doc.startPage(pageInfo); val c = page.canvas
        val green = Color.rgb(20, 90, 40)
        val gold = Color.rgb(255, 215, 0)
        val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true }

        c.drawRect(0f, 0f, 595f, 120f, Paint().apply { color = green })
        c.drawText(d.collegeName.uppercase(), 297.5f, 44f,
            Paint(center).apply { color = Color.WHITE; textSize = 20f; typeface = Typeface.DEFAULT_BOLD })
        c.drawText(d.collegeAddress, 297.5f, 64f, Paint(center).apply { color = Color.WHITE; textSize = 11f })
        c.drawText("OUR TOPPERS — +2 BOARD EXAMINATION ${d.year}", 297.5f, 100f,
            Paint(center).apply { color = gold; textSize = 17f; typeface = Typeface.DEFAULT_BOLD })

        var y = 140f
        // 2-column grid of top 10
        val cardW = 267.5f; val cardH = 100f
        d.toppers.take(10).forEachIndexed { i, t ->
            val col = i % 2; val row = i / 2
            // Two 267.5 cards with a 12 gap and 24 margins span the 595 page exactly.
            val left = 24f + col * (cardW + 12f); val top = y + row * (cardH + 10f)
            c.drawRoundRect(RectF(left, top, left + cardW, top + cardH), 8f, 8f,
                Paint().apply { style = Paint.Style.STROKE; color = Color.rgb(200, 200, 200); strokeWidth = 1f })
            val img = RectF(left + 10f, top + 10f, left + 84f, top + cardH - 10f)
            val bmp = loadBitmap(context, t.photoUri)
            if (bmp != null) c.drawBitmap(bmp, null, img, Paint().apply { isFilterBitmap = true })
            else c.drawRect(img, Paint().apply { color = Color.rgb(235, 240, 235) })
            val tx = left + 96f
            c.drawText(rankLabel(t.rank), tx, top + 26f, Paint().apply { color = green; textSize = 16f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true })
            // The text starts 96 into the card, so cardW - 106 leaves a 10 right padding.
            c.drawText(fitText(t.name, Paint().apply { textSize = 13f }, cardW - 106f), tx, top + 46f,
                Paint().apply { textSize = 13f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true })
            c.drawText(t.stream, tx, top + 62f, Paint().apply { textSize = 11f; color = Color.DKGRAY; isAntiAlias = true })
            c.drawText("${Insights.fmtNum(t.percent)}%", tx, top + 88f,
                Paint().apply { textSize = 22f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(180, 30, 30); isAntiAlias = true })
        }
        // Always skips five card rows (5 × 110 + 18 = 568, so y = 708), even with fewer than ten
        // toppers.
        y += 5 * (cardH + 10f) + 18f
        c.drawText(d.passLine, 297.5f, y, Paint(center).apply { textSize = 14f; typeface = Typeface.DEFAULT_BOLD })
        d.streamLines.forEach { l -> y += 18f; c.drawText(l, 297.5f, y, Paint(center).apply { textSize = 11f; color = Color.DKGRAY }) }
        c.drawText("Congratulations to all our students!", 297.5f, 812f,
            Paint(center).apply { textSize = 13f; color = green; typeface = Typeface.DEFAULT_BOLD })

        doc.finishPage(page)
        writeAndUri(context, doc, "toppers")
    } catch (e: Exception) { null }

}
