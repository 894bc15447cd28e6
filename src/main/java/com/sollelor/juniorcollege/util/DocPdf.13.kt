package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.R

object DocPdf {

    /** One report card per student (landscape-free, A4 portrait): header, photo +
     *  details, marks grid (exams x subjects + total/%/division/rank), attendance,
     *  result, and three signature lines. */
    fun yearReportCards(
        context: Context,
        collegeName: String,
        collegeAddress: String,
        cards: List<YearReport.Card>
    ): Uri? {
        // Any exception while building or writing the document makes this return null, so callers
        // must treat null as failure.
        return try {
            val doc = PdfDocument()
            // A logo that fails to decode becomes null and is passed on to drawHeader as such.
            val logo = runCatching {
                BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor)
            }.getOrNull()
            val margin = 36f
            val pageWf = 595f
            // 595 - 2 × 36 = 523 points of usable width on an A4 portrait page.
            val contentW = pageWf - margin * 2
            val brand = Color.rgb(12, 122, 34)
            val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.7f; color = Color.rgb(70, 70, 70) }
            val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(232, 246, 234) }
            val sumFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(246, 246, 246) }
            val band = Paint().apply { style = Paint.Style.FILL; color = brand }
            val bandText = Paint().apply {
                textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.WHITE
                isAntiAlias = true; textAlign = Paint.Align.CENTER; letterSpacing = 0.06f
            }
            val label = Paint().apply { textSize = 10f; color = Color.rgb(90, 90, 90); isAntiAlias = true }
            val value = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val secP = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = brand; isAntiAlias = true }
            val headP = Paint().apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val cellP = Paint().apply { textSize = 9f; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val cellL = Paint().apply { textSize = 9f; isAntiAlias = true }
            val boldL = Paint(cellL).apply { typeface = Typeface.DEFAULT_BOLD }
            val boldC = Paint(cellP).apply { typeface = Typeface.DEFAULT_BOLD }
            val signP = Paint().apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }

            // Each card gets its own page, numbered from 1; an empty list reaches writeAndUri with
            // no pages.
            cards.forEachIndexed { idx, d ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, idx + 1).create())
                val c: Canvas = page.canvas
                c.drawRect(RectF(20f, 20f, 575f, 822f), Paint().apply { style = Paint.Style.STROKE; color = Color.rgb(200, 205, 200) })
                var y = drawHeader(c, logo, margin, 34f, contentW, collegeName, collegeAddress, 56f, 17f, 10f) + 10f

                // session band
                c.drawRoundRect(RectF(margin, y, pageWf - margin, y + 22f), 4f, 4f, band)
                // A blank session leaves the band reading just "PROGRESS REPORT".
                val sess = if (d.session.isNotBlank()) "  —  SESSION ${d.session}" else ""
                c.drawText("PROGRESS REPORT$sess", pageWf / 2f, y + 15.5f, bandText)
                y += 34f

                // photo + info
                val photoW = 72f; val photoH = 92f
                val pB = RectF(pageWf - margin - photoW, y, pageWf - margin, y + photoH)
                val bmp = loadBitmap(context, d.photoUri)
                if (bmp != null) {
                    val want = photoW / photoH
                    val have = bmp.width.toFloat() / bmp.height
                    // A wider photo is cropped equally from both sides. Example: want = 72/92 ≈
                    // 0.783, so a 1000×1000 image keeps columns 109..891.
                    val src = if (have > want) {
                        val cw = (bmp.height * want).toInt()
                        Rect((bmp.width - cw) / 2, 0, (bmp.width + cw) / 2, bmp.height)
                    } else {
                        val ch = (bmp.width / want).toInt()
                        Rect(0, 0, bmp.width, minOf(ch, bmp.height))
                    }
                    c.drawBitmap(bmp, src, pB, Paint().apply { isFilterBitmap = true })
                }
                c.drawRect(pB, Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1f; color = brand })

                val infoW = contentW - photoW - 18f
                // One label/value line of the student details beside the photo
                fun info(l: String, v: String) {
                    c.drawText(l, margin, y + 12f, label)
                    c.drawText(v, margin + infoW * 0.35f, y + 12f, value)
                    y += 18f
                }
                info("Student Name", d.name.uppercase())
                info("Roll No.", d.rollNo)
                info("Class / Stream", d.classStream)
                info("Father's Name", d.fatherName.uppercase())
                info("Date of Birth", FlexibleDate.toDisplay(d.dob))
                // The next section starts below whichever is lower: five info lines (90) or the
                // photo (92).
                y = maxOf(y, pB.bottom) + 16f

                // --- Marks table ---
                c.drawText("MARKS", margin, y, secP); y += 6f
                // At least 1, so exW never divides by zero when there are no exams; the lone
                // placeholder row then has no exam cells.
                val n = d.exams.size.coerceAtLeast(1)
                // More than five exams shrink the subject column. Example: 6 exams gives subW ≈
                // 115 and exW ≈ 68.
                val subW = if (n > 5) 0.22f * contentW else 0.28f * contentW
                val exW = (contentW - subW) / n
                // Wrap each header by word to at most 3 lines so it fits the narrow column.
                val wrapped = d.exams.map { wrapToWidth(it, headP, exW - 4f).take(3) }
                // The header is 10 points per wrapped line plus 6, with a floor of 22. Three lines
                // give 36.
                val hh = maxOf(22f, 6f + (wrapped.maxOfOrNull { it.size } ?: 1) * 10f)

                c.drawRect(RectF(margin, y, margin + contentW, y + hh), headFill)
                c.drawRect(RectF(margin, y, margin + subW, y + hh), grid)
                c.drawText("Subject", margin + subW / 2f, y + hh / 2f + 3f, headP)
                wrapped.forEachIndexed { i, lines ->
                    val x0 = margin + subW + i * exW
                    c.drawRect(RectF(x0, y, x0 + exW, y + hh), grid)
                    // This centres the block of header lines vertically in the cell.
                    var ty = y + (hh - lines.size * 10f) / 2f + 8f
                    lines.forEach { c.drawText(it, x0 + exW / 2f, ty, headP); ty += 10f }
                }
                y += hh

                // Rows shrink slightly past eight subjects to save vertical space on the single
                // page.
                val rh = if (d.subjects.size > 8) 16f else 18f
                fun tableRow(title: String, cells: List<String>, bold: Boolean, fill: Paint?) {
                    val lp = if (bold) boldL else cellL
                    val cp = if (bold) boldC else cellP
                    fill?.let { c.drawRect(RectF(margin, y, margin + contentW, y + rh), it) }
                    c.drawRect(RectF(margin, y, margin + subW, y + rh), grid)
                    val lines = wrapToWidth(title, lp, subW - 8f)
                    // Each extra title line raises the start by 4.5 so a block spaced at 9 stays
                    // centred. Row height does not grow to fit it.
                    var ly = y + rh / 2f + 3f - ((lines.size - 1) * 4.5f)
                    lines.forEach { c.drawText(it, margin + 4f, ly, lp); ly += 9f }
                    cells.forEachIndexed { i, cell ->
                        val x0 = margin + subW + i * exW
                        c.drawRect(RectF(x0, y, x0 + exW, y + rh), grid)
                        c.drawText(cell, x0 + exW / 2f, y + rh / 2f + (if (rh > 16f) 3.5f else 3f), cp)
                    }
                    y += rh
                }

                // With no exams there is one placeholder row and no summary rows.
                if (d.exams.isEmpty()) {
                    tableRow("No exam marks yet this session", emptyList(), false, null)
                }
                d.subjects.forEach { (s, cells) -> tableRow(s, cells, false, null) }
                if (d.exams.isNotEmpty()) {
                    tableRow("Total", d.totals, true, sumFill)
                    // A "-" placeholder gets no percent sign.
                    tableRow("Percentage", d.percents.map { if (it == "-") it else "$it%" }, true, sumFill)
                    tableRow("Division", d.divisions, true, sumFill)
                    tableRow("Rank in class", d.ranks, true, sumFill)
                }

                // --- Attendance ---
                y += 18f
                c.drawText("ATTENDANCE", margin, y, secP); y += 6f
                // Zero working days show "-" rather than dividing by zero. Example: 171 of 180
                // gives "95.0%".
                val pct = if (d.workingDays > 0) "%.1f%%".format(d.presentDays * 100.0 / d.workingDays) else "-"
                val aw = contentW / 3f
                listOf("Working days" to (if (d.workingDays > 0) d.workingDays.toString() else "-"),
                    "Days present" to (if (d.workingDays > 0) d.presentDays.toString() else "-"),
                    "Attendance" to pct).forEachIndexed { i, (l, v) ->
                    val x = margin + i * aw
                    c.drawRect(RectF(x, y, x + aw, y + 18f), headFill)
                    c.drawRect(RectF(x, y, x + aw, y + 18f), grid)
                    c.drawText(l, x + aw / 2f, y + 12.5f, headP)
                    c.drawRect(RectF(x, y + 18f, x + aw, y + 38f), grid)
                    c.drawText(v, x + aw / 2f, y + 32f, boldC)
                }
                y += 56f

                // --- Result ---
                c.drawText("RESULT", margin, y, secP); y += 16f
                c.drawText("Overall percentage (average of the exams)", margin, y, label)
                // "-" is kept without a percent sign.
                c.drawText(if (d.overallPercent == "-") "-" else "${d.overallPercent}%", margin + 230f, y, value)
                y += 18f
                c.drawText("Remarks", margin, y, label)
                // Long remarks wrap in the column right of the labels and push y down 14 per line.
                wrapToWidth(d.remark.ifBlank { "-" }, value, contentW - 230f).forEach { l ->
                    c.drawText(l, margin + 230f, y, value); y += 14f
                }

                // --- Signatures ---
                y += 12f
                c.drawText("Class Teacher's remarks", margin, y, label)
                c.drawLine(margin + 130f, y + 2f, pageWf - margin, y + 2f, grid)
                y += 22f
                c.drawLine(margin, y + 2f, pageWf - margin, y + 2f, grid)
                // Signatures and date are pinned near the page bottom, inside the border at 822,
                // regardless of how far the content above reached.
                val sy = 782f
                val sw = contentW / 3f
                listOf("Class Teacher", "Parent / Guardian", "Principal").forEachIndexed { i, t ->
                    val cx = margin + i * sw + sw / 2f
                    c.drawLine(cx - 60f, sy, cx + 60f, sy, grid)
                    c.drawText(t, cx, sy + 14f, signP)
                }
                c.drawText("Date: ${FlexibleDate.todayDisplay()}", margin, 812f, label)

                doc.finishPage(page)
            }
            writeAndUri(context, doc, "report_cards")
        } catch (e: Exception) {
            null
        }
    }

}
