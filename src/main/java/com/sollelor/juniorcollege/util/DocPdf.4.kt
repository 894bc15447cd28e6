package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import kotlin.jvm.internal.Ref

object DocPdf {

    fun staffNoticeEnsure(y: Ref.FloatRef, bottom: Float, doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page>, pageNo: Ref.IntRef, c: Ref.ObjectRef<Canvas>,
        letterPad: Boolean, d: StaffNoticePrint, margin: Float, text: Paint, space: Float) {
        // The Ref holders are shared with the caller, so the new page, canvas, page number and y
        // written here are what the caller keeps using.
        if (y.element + space > bottom) {
            // A page must already have been started before this is called.
            doc.finishPage(page.element ?: throw UninitializedPropertyAccessException("page"))
            staffNoticeStartPage(pageNo, page, doc, c, y, letterPad, d, margin, text)
        }
    }

    /** Truncate text to fit maxWidth px (appends …). */
    fun fitText(text: String, paint: Paint, maxWidth: Float): String {
        if (paint.measureText(text) <= maxWidth) return text
        var t = text
        // Characters are dropped until the text plus an ellipsis fits the width.
        while (t.isNotEmpty() && paint.measureText("$t\u2026") > maxWidth) t = t.dropLast(1)
        // If not even one character fits with an ellipsis, the first character is returned without
        // one.
        return if (t.isEmpty()) text.take(1) else "$t\u2026"
    }

    // ---- Student report card -------------------------------------------------
    fun report(context: Context, d: ReportData, letterhead: Boolean): Uri? {
        return try {
            val doc = PdfDocument()
            // A4 size in points. Content stops 68 points above the bottom edge.
            val PW = 595; val PH = 842; val margin = 48f; val bottom = (PH - 68).toFloat()
            var page = doc.startPage(PdfDocument.PageInfo.Builder(PW, PH, 1).create())
            var c = page.canvas
            var pageNo = 1
            var y = 0f

            val NAVY = Color.rgb(12, 122, 34)
            val GOLD = Color.rgb(232, 246, 234)
            val DARK = Color.rgb(33, 33, 33)
            val GREY = Color.rgb(102, 102, 102)
            val LINE = Color.rgb(210, 214, 210)

            val titleP = Paint().apply { textSize = 19f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; color = NAVY; isAntiAlias = true }
            val subP = Paint().apply { textSize = 10.5f; textAlign = Paint.Align.CENTER; color = GREY; isAntiAlias = true }
            val headP = Paint().apply { textSize = 13f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; letterSpacing = 0.1f; color = NAVY; isAntiAlias = true }
            val secP = Paint().apply { textSize = 11.5f; typeface = Typeface.DEFAULT_BOLD; color = NAVY; isAntiAlias = true }
            val lbl = Paint().apply { textSize = 10f; color = GREY; isAntiAlias = true }
            val valP = Paint().apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; color = DARK; isAntiAlias = true }
            val cellP = Paint().apply { textSize = 8.3f; color = DARK; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val cellHeadP = Paint().apply { textSize = 8.3f; typeface = Typeface.DEFAULT_BOLD; color = Color.WHITE; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val signP = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; color = DARK; isAntiAlias = true }
            val linePaint = Paint().apply { color = LINE; strokeWidth = 1f }
            val accentPaint = Paint().apply { color = NAVY; strokeWidth = 1.6f }
            val fillPaint = Paint().apply { color = GOLD; style = Paint.Style.FILL }
            val headFill = Paint().apply { color = NAVY; style = Paint.Style.FILL }
            val pageBorder = Paint().apply { style = Paint.Style.STROKE; color = LINE; strokeWidth = 1f }
            val photoBorder = Paint().apply { style = Paint.Style.STROKE; color = NAVY; strokeWidth = 1.4f }
            val tabPaint = Paint().apply { color = NAVY; style = Paint.Style.FILL }

            // When the next h points would cross the bottom limit, this finishes the page and
            // opens the next one with the border only. The college header is not repeated, and
            // drawing restarts at margin + 8.
            fun needSpace(h: Float) {
                if (y + h > bottom) {
                    doc.finishPage(page)
                    pageNo++
                    page = doc.startPage(PdfDocument.PageInfo.Builder(PW, PH, pageNo).create())
                    c = page.canvas
                    if (!letterhead) {
                        val m = 20f
                        c.drawRect(RectF(m, m, (PW - m), (PH - m)), pageBorder)
                    }
                    y = margin + 8f
                }
            }
            fun colCenter(i: Int, colW: Float) = margin + colW * i + colW / 2f

            if (!letterhead) {
                val m = 20f
                c.drawRect(RectF(m, m, (PW - m), (PH - m)), pageBorder)
            }

            if (letterhead) {
                // Starts lower to leave the top of the sheet clear for preprinted letterhead.
                y = 150f
            } else {
                c.drawText(d.collegeName.uppercase(), PW / 2f, 80f, titleP)
                c.drawText(d.collegeAddress, PW / 2f, 98f, subP)
                c.drawLine(margin, 110f, (PW - margin), 110f, accentPaint)
                c.drawLine(margin, 113f, (PW - margin), 113f, linePaint)
                y = 134f
            }

            // Heading banner
            val bannerH = 22f
            c.drawRoundRect(RectF(margin, y, (PW - margin), y + bannerH), 4f, 4f, fillPaint)
            c.drawText(d.heading.uppercase(), PW / 2f, y + bannerH - 7f, headP)
            y += bannerH + 10f

            // Photo (top-right)
            val photoW = 92f; val photoH = 116f
            val pL = (PW - margin - photoW); val pT = y; val pR = (PW - margin); val pB = y + photoH
            c.drawRoundRect(RectF(pL, pT, pR, pB), 3f, 3f, photoBorder)
            // When no bitmap is returned, the empty frame is still drawn.
            loadBitmap(context, d.photoUri)?.let { bmp ->
                val dst = RectF(pL + 2f, pT + 2f, pR - 2f, pB - 2f)
                c.drawBitmap(bmp, null, dst, Paint().apply { isFilterBitmap = true })
            }

            y += 10f

            // ---- Body layout metrics (auto-fit to one page) ----
            fun measureBody(): Float {
                var h = 0f
                for (sec in d.sections) {
                    h += 15f + 5f + 11f
                    // Ceiling division, so a partly filled last line still counts: 7 rows in 2
                    // columns give (7 + 2 - 1) / 2 = 4 lines.
                    h += ((sec.rows.size + sec.columns.coerceAtLeast(1) - 1) / sec.columns.coerceAtLeast(1)) * 15f
                    h += 10f
                }
                for (t in d.tables) h += 10f + 10f + 18f + t.rows.size * 18f + 10f
                return h
            }
            // 40 points are held back above the bottom limit for the signature block.
            val availH = bottom - 40f - y
            val need = measureBody()
            // The body only ever shrinks, and never below 55%. With availH 400 and need 800 the
            // ratio 0.5 is raised to 0.55, so the overflow goes to extra pages through needSpace.
            val scale = if (need > 0f) (availH / need).coerceIn(0.55f, 1f) else 1f
            val secRowH = 15f * scale
            val secTitleGap = 5f * scale
            val secRuleGap = 11f * scale
            val secAfterGap = 10f * scale
            val tblTitleGap = 10f * scale
            val tblAfterGap = 10f * scale
            val tblRowH = 18f * scale
            lbl.textSize = 10f * scale
            valP.textSize = 10f * scale
            secP.textSize = 11.5f * scale
            cellP.textSize = 8.3f * scale
            cellHeadP.textSize = 8.3f * scale

            // Sections — label/value pairs laid out in sec.columns columns
            for (sec in d.sections) {
                // Reserves room for the title and its rule together, so a title never ends a page
                // alone.
                needSpace((23f * scale))
                c.drawRect(RectF(margin, y - 9f * scale, margin + 3.5f, y + 3f * scale), tabPaint)
                c.drawText(sec.title, margin + 8f, y, secP)
                y += secTitleGap
                c.drawLine(margin, y, (PW - margin), y, linePaint); y += secRuleGap
                // A column count below 1 is treated as 1, which avoids division by zero.
                val cols = sec.columns.coerceAtLeast(1)
                val colW = (PW - 2 * margin) / cols
                // A fixed label width per column count. Fewer columns get a wider label area.
                val base = when (cols) { 1 -> 150f; 2 -> 100f; else -> 75f } * scale
                val valGap = 4f
                val rows = sec.rows.chunked(cols)
                for (row in rows) {
                    needSpace(secRowH)
                    row.forEachIndexed { i, (k, v) ->
                        val x = margin + colW * i
                        c.drawText(k, x, y, lbl)
                        // A label longer than the fixed width pushes its value past the label plus
                        // 6 points.
                        val valueOffset = kotlin.math.max(base, lbl.measureText(k) + 6f)
                        val valX = x + valueOffset
                        val maxW = (colW - valueOffset - valGap)
                        // A blank value prints as "-" so the slot is never empty.
                        c.drawText(fitText(v.ifBlank { "-" }, valP, maxW), valX, y, valP)
                    }
                    y += secRowH
                }
                y += secAfterGap
            }

            // Tables
            for (t in d.tables) {
                needSpace((40f * scale))
                c.drawRect(RectF(margin, y - 9f * scale, margin + 3.5f, y + 3f * scale), tabPaint)
                c.drawText(t.title, margin + 8f, y, secP)
                y += tblTitleGap
                val colW = (PW - 2 * margin) / t.columns.size
                val pad = 5f
                val maxW = colW - 2f * pad
                // header band
                c.drawRect(RectF(margin, y, (PW - margin), y + tblRowH), headFill)
                t.columns.forEachIndexed { i, col -> c.drawText(fitText(col, cellHeadP, maxW), colCenter(i, colW), y + tblRowH - 6f * scale, cellHeadP) }
                y += tblRowH
                for (row in t.rows) {
                    needSpace(tblRowH)
                    row.forEachIndexed { i, v ->
                        val x = margin + colW * i
                        c.drawRect(RectF(x, y, x + colW, y + tblRowH), Paint().apply { style = Paint.Style.STROKE; color = LINE })
                        c.drawText(fitText(v, cellP, maxW), colCenter(i, colW), y + tblRowH - 6f * scale, cellP)
                    }
                    y += tblRowH
                }
                y += tblAfterGap
            }

            // Signature + footer
            needSpace(56f)
            // The signature sits at a fixed distance above the bottom limit unless the content
            // already runs past it. The needSpace(56) above keeps it on the page either way.
            val sigY = maxOf(y, (bottom - 34f))
            c.drawLine(margin, sigY - 14f, (PW - margin), sigY - 14f, linePaint)
            c.drawText("Generated: ${FlexibleDate.todayDisplay()}", margin.toFloat(), sigY + 4f, lbl)
            c.drawLine(PW - margin - 140f, sigY, (PW - margin), sigY, accentPaint)
            c.drawText("Principal", PW - margin - 70f, sigY + 16f, signP)

            doc.finishPage(page)
            writeAndUri(context, doc, "student_report")
        } catch (e: Exception) { null }
    }
}
