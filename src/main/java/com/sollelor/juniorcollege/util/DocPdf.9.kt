package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.util.AdmissionFormSpec.Cell
import com.sollelor.juniorcollege.util.AdmissionFormSpec.PrintBlock
import java.util.ArrayList

object DocPdf {
/**
 * Any exception while laying out or writing the document returns null, so callers see no partial
 * file.
 */
fun admissionForm(context: Context, d: AdmissionFormPrint): Uri? = try {
        val doc = PdfDocument()
        val margin = 30f
        // 595 by 842 points is A4 portrait at 72 points per inch; every page uses this size.
        val pageW = 595
        val contentW = pageW - 2 * margin
        // Content must end above 806, leaving 36 points at the foot of each page.
        val bottomLimit = 806f
        val cellH = 27f
        val rowH = 22f

        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, 842, pageNo).create())
        var c = page.canvas
        var y = margin

        val accent = Color.rgb(230, 21, 94)    // #E6155E
        val inst = Color.rgb(21, 48, 107)      // #15306B
        val greenC = Color.rgb(29, 107, 52)    // #1D6B34

        val frame = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.rgb(90, 90, 90) }
        val tint = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(228, 240, 231) }
        val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(244, 246, 248) }
        val barText = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
        val cap = Paint().apply { textSize = 6.5f; color = Color.GRAY; isAntiAlias = true }
        val data = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
        val headP = Paint().apply { textSize = 7.5f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        val dataC = Paint().apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; textAlign = Paint.Align.CENTER; isAntiAlias = true }

        // header
        val namePR = Paint().apply { textSize = 20f; typeface = Typeface.DEFAULT_BOLD; color = inst; isAntiAlias = true }
        val addrP = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = greenC; isAntiAlias = true }
        val tagP = Paint().apply { textSize = 10.5f; typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC); color = accent; isAntiAlias = true }
        val pill = Paint().apply { textSize = 11.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.WHITE; isAntiAlias = true }
        val sub = Paint().apply { textSize = 9.5f; color = inst; isAntiAlias = true }
        var ty = y + 20f
        // The name wraps 110 points short of the content width so it stays clear of the 96-point
        // photo box on the right.
        for (ln in wrapToWidth(d.collegeName.uppercase(), namePR, contentW - 110f)) {
            c.drawText(ln, margin, ty, namePR); ty += 23f
        }
        if (d.collegeAddress.isNotBlank()) { c.drawText(d.collegeAddress, margin, ty - 4f, addrP); ty += 14f }
        c.drawText("Inspiring Creativity... Empowering Minds", margin, ty, tagP); ty += 10f
        val pillW = pill.measureText(d.title) + 30f
        c.drawRoundRect(RectF(margin, ty, margin + pillW, ty + 20f), 10f, 10f, Paint().apply { color = accent; isAntiAlias = true })
        c.drawText(d.title, margin + 15f, ty + 14f, pill); ty += 34f
        c.drawText("Higher Secondary School Admission (Class XI)", margin, ty, sub)
        // photo box
        val photo = RectF(pageW - margin - 96f, margin - 2f, pageW - margin, margin + 112f)
        c.drawRect(photo, frame)
        val photoNote = Paint().apply { textSize = 8f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        c.drawText("Paste", photo.centerX(), photo.top + 50f, photoNote)
        c.drawText("Passport Size", photo.centerX(), photo.top + 62f, photoNote)
        c.drawText("Photo Here", photo.centerX(), photo.top + 74f, photoNote)

        // Starts below whichever is lower, the header text or the photo box, whose bottom is 30 +
        // 112 = 142.
        y = maxOf(ty + 12f, photo.bottom) + 6f
        c.drawLine(margin, y, pageW - margin, y, Paint().apply { color = greenC; strokeWidth = 2f })
        y += 10f

        // The open page is finished before the next starts, because the document holds only one
        // open page at a time.
        fun newPage() {
            doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, 842, pageNo).create())
            c = page.canvas; y = margin
        }
        // Breaks the page only when the estimated height would pass bottomLimit.
        fun need(h: Float) { if (y + h > bottomLimit) newPage() }

        fun drawBar(title: String) {
            c.drawRect(RectF(margin, y, margin + contentW, y + cellH), tint)
            c.drawRect(RectF(margin, y, margin + contentW, y + cellH), frame)
            c.drawText(title, margin + 8f, y + 17.5f, barText); y += cellH
        }

        d.blocks.forEach { b ->
            when (b) {
                is PrintBlock.Grid -> {
                    val colW = contentW / b.cols
                    // Packs cells into rows greedily. Each pair holds a cell and its start column.
                    // With 4 columns and spans 2 then 3, the second cell begins a new row at
                    // column 0.
                    val rows = ArrayList<ArrayList<Pair<Cell, Int>>>()
                    var cur = ArrayList<Pair<Cell, Int>>(); var used = 0
                    b.cells.forEach { cl ->
                        val span = cl.span.coerceAtMost(b.cols)
                        if (used + span > b.cols) { rows.add(cur); cur = ArrayList(); used = 0 }
                        cur.add(cl to used); used += span
                    }
                    if (cur.isNotEmpty()) rows.add(cur)
                    val h = cellH * rows.size + 18f
                    // The newPage flag forces a fresh page even if the block would fit.
                    if (b.newPage) newPage() else need(h)
                    drawBar(b.title)
                    rows.forEach { row ->
                        var usedRow = 0
                        row.forEach { (cl, col) ->
                            val span = cl.span.coerceAtMost(b.cols)
                            val x0 = margin + col * colW
                            c.drawRect(RectF(x0, y, x0 + span * colW, y + cellH), frame)
                            c.drawText(cl.label.uppercase(), x0 + 5f, y + 9f, cap)
                            c.drawText(fitText(cl.value, data, span * colW - 10f), x0 + 5f, y + 21f, data)
                            usedRow = col + span
                        }
                        // Closes a short row with an empty frame so every row spans the full
                        // width.
                        if (usedRow < b.cols) c.drawRect(RectF(margin + usedRow * colW, y, margin + contentW, y + cellH), frame)
                        y += cellH
                    }
                    y += 8f
                }
                is PrintBlock.Table -> {
                    val nCols = b.headers.size
                    // Weights are fractions of the content width, with one weight per header. With
                    // none given, the columns are equal.
                    val wts = b.weights ?: List(nCols) { 1f / nCols }
                    val widths = wts.map { it * contentW }
                    val headH = rowH * 0.9f
                    val h = headH + 18f + rowH * b.rows.size + (if (b.note.isNotBlank()) 20f else 0f)
                    need(h)
                    drawBar(b.title)
                    var x = margin
                    b.headers.forEachIndexed { i, text ->
                        val rc = RectF(x, y, x + widths[i], y + headH)
                        c.drawRect(rc, headFill); c.drawRect(rc, frame)
                        c.drawText(fitText(text, headP, widths[i] - 6f), rc.centerX(), y + headH / 2f + 2.5f, headP)
                        x += widths[i]
                    }
                    y += headH
                    b.rows.forEach { row ->
                        var xx = margin
                        // widths is indexed by cell position, so a row holds no more values than
                        // there are headers.
                        row.forEachIndexed { i, v ->
                            val rc = RectF(xx, y, xx + widths[i], y + rowH)
                            c.drawRect(rc, frame)
                            c.drawText(fitText(v, dataC, widths[i] - 6f), rc.centerX(), y + rowH / 2f + 3.5f, dataC)
                            xx += widths[i]
                        }
                        y += rowH
                    }
                    if (b.note.isNotBlank()) {
                        c.drawRect(RectF(margin, y, margin + contentW, y + 20f), frame)
                        c.drawText(b.note, margin + 6f, y + 13.5f, Paint().apply { textSize = 9f; color = Color.BLACK; isAntiAlias = true })
                        y += 20f
                    }
                    y += 8f
                }
            }
        }

        // signatures
        need(90f); y += 34f
        val sigs = listOf("Signature of Parent / Guardian", "Date", "Place", "Full Signature of Applicant")
        // The weights total 4.8, so the parent signature is 535 × 1.4 / 4.8 ≈ 156 points wide and
        // Date is about 111 points.
        val sw = listOf(1.4f, 1f, 1f, 1.4f); val st = sw.sum()
        val line = Paint().apply { color = Color.DKGRAY; strokeWidth = 0.9f }
        val sign = Paint().apply { textSize = 8.5f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        var sx = margin
        sigs.forEachIndexed { i, label ->
            val w = contentW * sw[i] / st
            c.drawLine(sx + 4f, y, sx + w - 8f, y, line)
            // (w - 4) / 2 is the midpoint of the line drawn from sx + 4 to sx + w - 8, which
            // centres the label under it.
            c.drawText(label, sx + (w - 4f) / 2f, y + 12f, sign)
            sx += w
        }
        c.drawText("Signature, date and place are to be filled in by hand.", pageW / 2f, y + 34f,
            Paint(sign).apply { textSize = 7.5f; color = Color.GRAY })

        // The last page must be finished before the document is written.
        doc.finishPage(page)
        writeAndUri(context, doc, "admission_form")
    } catch (e: Exception) { null }

}
