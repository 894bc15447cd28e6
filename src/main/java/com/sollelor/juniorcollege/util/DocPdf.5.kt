package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.R
import kotlin.jvm.internal.Ref

object DocPdf {

    /**
     * Starts a new page when a block of height h would pass bottom. page.element must hold a
     * PdfDocument.Page, or the cast throws.
     */
    fun reportNeed(y: Ref.FloatRef, bottom: Float, doc: PdfDocument, page: Ref.ObjectRef<*>, pageNo: Ref.IntRef,
                   c: Ref.ObjectRef<*>, margin: Float, letterhead: Boolean, frameBorder: Paint, h: Float) {
        if (y.element + h > bottom) {
            doc.finishPage(page.element as PdfDocument.Page); reportStartPage(page, doc, pageNo, c, y, margin, letterhead, frameBorder)
        }
    }

    /** Approximate height of the report body (sections and tables). */
    fun reportMeasureBody(d: ReportData): Float {
        var h = 0f
        for (sec in d.sections) {
            // Clamping to 1 keeps the division below from dividing by zero.
            val cols = sec.columns.coerceAtLeast(1)
            // Rounds up: 7 rows in 2 columns gives 4 lines, so 4 * 15 + 26 = 86.
            val rows = (sec.rows.size + cols - 1) / cols
            h += rows * 15f + 26f
        }
        // Three data rows give (3 + 1) * 18 + 20 = 92.
        for (t in d.tables) h += (t.rows.size + 1) * 18f + 20f   // header + data rows
        return h
    }

    /**
     * Example: margin 52, colW 100, i 2 gives 52 + 200 + 50 = 302.
     */
    fun reportColCenter(margin: Float, colW: Float, i: Int): Float = margin + i * colW + colW / 2f

    // ---------------------------------------------------------------- Mark sheet
    fun markSheet(context: Context, d: MarkSheetData, letterhead: Boolean): Uri? {
        try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W.toInt(), A4_H.toInt(), 1).create())
            val c = page.canvas
            var y: Float
            val h1 = Paint().apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; color = Color.rgb(20, 90, 40); isAntiAlias = true }
            val h2 = Paint().apply { textSize = 11f; textAlign = Paint.Align.CENTER; color = Color.DKGRAY; isAntiAlias = true }
            val heading = Paint().apply { textSize = 15f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; letterSpacing = 0.1f; isAntiAlias = true }
            val label = Paint().apply { textSize = 11f; color = Color.DKGRAY; isAntiAlias = true }
            val value = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val cell = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            val cellB = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val rule = Paint().apply { color = Color.LTGRAY }

            // With a letterhead the top is left blank for the printed heading, so the body starts
            // lower, at 160 instead of 140.
            y = if (letterhead) 160f else { c.drawText(d.collegeName.uppercase(), A4_W / 2f, 88f, h1); c.drawText(d.collegeAddress, A4_W / 2f, 106f, h2); 140f }
            c.drawText("MARK SHEET", A4_W / 2f, y, heading); y += 30f
            // photo box
            val pB = RectF(A4_W - MARGIN_V - 92f, y - 6f, A4_W - MARGIN_V, y - 6f + 116f)
            c.drawRect(pB, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
            loadBitmap(context, d.photoUri)?.let { c.drawBitmap(it, null, pB, Paint().apply { isFilterBitmap = true }) }

            // Each entry moves y down 18, and a blank value prints as "-".
            fun kv(l: String, v: String) { c.drawText(l, MARGIN_V, y, label); c.drawText(v.ifBlank { "-" }, MARGIN_V + 90, y, value); y += 18f }
            kv("Exam", d.examName); kv("Name", d.studentName); kv("Roll No", d.rollNo); kv("Adm No", d.admNo)
            if (d.classStream.isNotBlank()) kv("Class", d.classStream)
            y += 8f
            c.drawText("Subject", MARGIN_V, y, cellB); c.drawText("Marks", MARGIN_V + 260, y, cellB); c.drawText("Out of", MARGIN_V + 350, y, cellB); y += 4f
            c.drawLine(MARGIN_V, y, A4_W - MARGIN_V, y, rule); y += 16f
            for ((n, mk, mx) in d.subjects) {
                // take(38) keeps long subject names clear of the Marks column at +260.
                c.drawText(n.take(38), MARGIN_V, y, cell); c.drawText(mk, MARGIN_V + 260, y, cell); c.drawText(mx, MARGIN_V + 350, y, cell); y += 16f
            }
            c.drawLine(MARGIN_V, y, A4_W - MARGIN_V, y, rule); y += 18f
            c.drawText("TOTAL", MARGIN_V, y, cellB); c.drawText("${d.total} / ${d.outOf}", MARGIN_V + 260, y, cellB); y += 18f
            c.drawText("PERCENTAGE", MARGIN_V, y, cellB); c.drawText(d.percent, MARGIN_V + 260, y, cellB); y += 18f
            c.drawText("RESULT", MARGIN_V, y, cellB); c.drawText(d.result, MARGIN_V + 260, y, cellB)
            // footer signatures
            val foot = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            // The signatures are placed from the page bottom, not from y.
            c.drawText("Class Teacher", MARGIN_V, A4_H - 90f, foot)
            c.drawText("Principal", A4_W - MARGIN_V - 60f, A4_H - 90f, foot)
            c.drawLine(MARGIN_V, A4_H - 104f, MARGIN_V + 120f, A4_H - 104f, rule)
            c.drawLine(A4_W - MARGIN_V - 130f, A4_H - 104f, A4_W - MARGIN_V, A4_H - 104f, rule)

            doc.finishPage(page)
            return writeAndUri(context, doc, "mark_sheet")
        } catch (e: Exception) { return null }
    }

    private const val MARGIN_V = 52f
    /**
     * A4 size in PDF points at 72 per inch.
     */
    private const val A4_W = 595f
    private const val A4_H = 842f

    // ---------------------------------------------------------------- Admit cards (2 per A4)
    fun admitCards(context: Context, batch: AdmitCardBatch): Uri? {
        return try {
            val doc = PdfDocument()
            // If decoding fails, logo is null and cards are drawn without it.
            val logo = runCatching { android.graphics.BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val margin = 24f
            val cardW = A4_W - margin * 2
            // (842 - 48 - 20) / 2 = 387, so the second card starts at 24 + 387 + 20 = 431.
            val slotH = (A4_H - margin * 2 - 20f) / 2f   // two cards + gap
            batch.cards.chunked(2).forEachIndexed { pageIdx, two ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W.toInt(), A4_H.toInt(), pageIdx + 1).create())
                val c = page.canvas
                two.forEachIndexed { i, card ->
                    val top = margin + i * (slotH + 20f)
                    drawAdmitCard(context, c, card, batch, logo, margin, top, cardW, slotH)
                }
                doc.finishPage(page)
            }
            writeAndUri(context, doc, "admit_cards")
        } catch (e: Exception) { null }
    }

}
