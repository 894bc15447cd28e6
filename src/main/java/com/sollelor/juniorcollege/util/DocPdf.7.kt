package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.R

/**
 * Document PDFs drawn directly on PdfDocument page canvases.
 */
object DocPdf {

    /** Time table as a single A4 portrait page. */
    fun timeTable(context: Context, d: TimeTableData): Uri? {
        // Any failure while drawing or writing makes this return null, so callers must treat null
        // as "no PDF produced".
        return try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, 1).create())
            val c = page.canvas
            // A logo that is missing or cannot be decoded becomes null instead of aborting the
            // page.
            val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val m = 44f
            var y = drawHeader(c, logo, m, 26f, A4_W - 2 * m, d.collegeName, d.collegeAddress, 58f, 18f, 12f)
            y += 14f
            c.drawLine(m, y, A4_W - m, y, Paint().apply { color = Color.GRAY; strokeWidth = 1.4f })

            val title = Paint().apply { textSize = 16f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = .12f; textAlign = Paint.Align.CENTER; isAntiAlias = true }
            c.drawText(d.title.uppercase(), A4_W / 2f, y + 30f, title)
            val sub = Paint().apply { textSize = 12f; textAlign = Paint.Align.CENTER; color = Color.BLACK; isAntiAlias = true }
            // Blank parts are dropped so the dash separator never appears next to an empty value.
            c.drawText(listOf(d.examName, d.scopeLabel).filter { it.isNotBlank() }.joinToString("   —   "),
                A4_W / 2f, y + 48f, sub)
            // This skips past the title at y+30 and the subtitle at y+48, plus a gap before the
            // table header.
            y += 82f

            // Column layout: date | day | subject
            val c1 = m; val c2 = m + 150f; val c3 = m + 300f; val right = A4_W - m
            val header = Paint().apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val cell = Paint().apply { textSize = 12f; color = Color.BLACK; isAntiAlias = true }
            val rule = Paint().apply { color = Color.LTGRAY; strokeWidth = 1f }
            c.drawText("DATE", c1, y, header); c.drawText("DAY", c2, y, header); c.drawText("SUBJECT", c3, y, header)
            y += 8f; c.drawLine(m, y, right, y, Paint().apply { color = Color.DKGRAY; strokeWidth = 1.4f })
            y += 22f
            for (r in d.rows) {
                // Rows that no longer fit above the signature area are left out
                if (y >= 722f) break
                c.drawText(FlexibleDate.toDisplay(r.date).ifBlank { "—" }, c1, y, cell)
                c.drawText(r.weekday.ifBlank { "—" }, c2, y, cell)
                // The subject is cut to 40 characters. The date and day columns are not truncated.
                c.drawText(r.subject.take(40), c3, y, cell)
                y += 10f; c.drawLine(m, y, right, y, rule); y += 20f
            }

            // Signature
            c.drawText("Principal", A4_W - m - 60f, 752f, Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true })
            c.drawLine(A4_W - m - 150f, 738f, A4_W - m, 738f, Paint().apply { color = Color.DKGRAY; strokeWidth = 1.4f })

            // The page must be finished before the document is written; PdfDocument refuses to
            // write while a page is still open.
            doc.finishPage(page)
            writeAndUri(context, doc, "time_table")
        } catch (e: Exception) { null }
    }

    /**
     * A4 in PostScript points (1/72 inch), the unit PdfDocument page sizes use.
     */
    private const val A4_W = 595
    private const val A4_H = 842
    fun reportCards(context: Context, batch: ReportCardBatch): Uri? {
        return try {
            val doc = PdfDocument()
            val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val m = 24f
            val cardW = A4_W - 2 * m
            val gap = 20f
            // Two cards are stacked per page: (842 - 48 - 20) / 2 = 387pt each.
            val cardH = (A4_H - 2 * m - gap) / 2f

            // Two cards go on each page, so an odd count leaves the last page with only the top
            // slot filled. With no cards, no page is started.
            batch.cards.chunked(2).forEachIndexed { pi, pair ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, pi + 1).create())
                val c = page.canvas
                pair.forEachIndexed { slot, card ->
                    val top = m + slot * (cardH + gap)
                    drawReportCard(context, c, card, batch, logo, m, top, cardW, cardH)
                }
                doc.finishPage(page)
            }
            writeAndUri(context, doc, "report_cards")
        } catch (e: Exception) { null }
    }

    fun feeReceipt(context: Context, d: FeeReceiptData): Uri? {
        return try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, 1).create())
            val c = page.canvas
            val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val m = 44f
            var y = drawHeader(c, logo, m, 30f, A4_W - 2 * m, d.collegeName, d.collegeAddress, 58f, 18f, 12f)
            y += 14f
            c.drawLine(m, y, A4_W - m, y, Paint().apply { color = Color.GRAY; strokeWidth = 1.4f })
            c.drawText("FEE RECEIPT", A4_W / 2f, y + 30f, Paint().apply { textSize = 16f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = .14f; textAlign = Paint.Align.CENTER; isAntiAlias = true })
            y += 62f

            val lbl = Paint().apply { textSize = 10f; color = Color.GRAY; isAntiAlias = true }
            val val1 = Paint().apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            c.drawText("Receipt No", m, y, lbl); c.drawText("Date", A4_W / 2f + 20f, y, lbl); y += 14f
            c.drawText(d.receiptNo.ifBlank { "-" }, m, y, val1); c.drawText(FlexibleDate.toDisplay(d.date).ifBlank { "-" }, A4_W / 2f + 20f, y, val1)
            y += 26f
            c.drawText("Student", m, y, lbl); y += 14f
            c.drawText(d.studentName.ifBlank { "-" }, m, y, val1); y += 22f
            c.drawText("Roll ${d.rollNo.ifBlank { "-" }}    •    ${d.className}", m, y, Paint().apply { textSize = 11f; color = Color.DKGRAY; isAntiAlias = true })
            y += 30f
            c.drawText("Amount Received", m, y, lbl); y += 18f
            c.drawText("Rs ${d.amount}", m, y, Paint().apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true })
            y += 18f
            c.drawText("(Rupees ${d.amountWords} only)", m, y, Paint().apply { textSize = 10f; color = Color.DKGRAY; isAntiAlias = true })
            y += 24f
            // An optional note pushes the summary box and signatures down by 22pt.
            if (d.note.isNotBlank()) { c.drawText("Towards: ${d.note}", m, y, Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }); y += 22f }

            // Fee summary box
            y += 6f
            val boxTop = y
            val kv = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            val kvB = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            // Draws one label/value row of the summary box and moves y down
            fun srow(k: String, v: String, bold: Boolean = false) {
                c.drawText(k, m, y, kv); c.drawText(v, A4_W - m - 160f, y, if (bold) kvB else kv); y += 16f
            }
            srow("Total Course Fee", "Rs ${d.totalFee}")
            srow("Dues", "Rs ${d.dues}")
            srow("Total Paid", "Rs ${d.paid}")
            srow("Balance", "Rs ${d.balance}", bold = true)
            // The box is drawn after its rows because its bottom edge depends on where y ended up.
            c.drawRect(RectF(m, boxTop, A4_W - m, y + 2f), Paint().apply { style = Paint.Style.STROKE; color = Color.LTGRAY })
            y += 60f

            // Signature lines
            val sig = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            c.drawLine(m, y, m + 150f, y, Paint().apply { color = Color.GRAY })
            c.drawText("Accountant", m + 40f, y + 16f, sig)
            c.drawLine(A4_W - m - 150f, y, A4_W - m, y, Paint().apply { color = Color.GRAY })
            c.drawText("Principal", A4_W - m - 95f, y + 16f, sig)

            doc.finishPage(page)
            writeAndUri(context, doc, "fee_receipt")
        } catch (e: Exception) { null }
    }

}
