package com.sollelor.juniorcollege.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

// Part of the DocPdf object: its nested data holders and the Flow class, which lays out
// text, headings and tables across PDF pages. These members are declared elsewhere in the
// object and are used here:
//   fun fitText(text: String, paint: Paint, maxWidth: Float): String
//   fun wrapToWidth(text: String, paint: Paint, maxW: Float): List<String>
object DocPdf {
    /** One section of an annual document: a heading, paragraphs and an optional table. */
    data class AnnualSection(
        val heading: String,
        val paras: List<String>,
        val tableHead: List<String> = emptyList(),
        val tableRows: List<List<String>> = emptyList(),
        val widths: List<Float> = emptyList()
    )

    data class CertificatePrint(
        private val collegeName: String,
        private val collegeAddress: String,
        val title: String,
        val body: String,
        val place: String,
        val date: String,
        val letterhead: Boolean,
        val photoUri: String? = null
    )

    data class FeeReceiptData(
        val collegeName: String,
        val collegeAddress: String,
        val receiptNo: String,
        val date: String,
        val studentName: String,
        val rollNo: String,
        val className: String,
        val amount: String,
        val amountWords: String,
        val note: String,
        val totalFee: String,
        val dues: String,
        val paid: String,
        val balance: String
    )

    class Flow(private val doc: PdfDocument, private val college: String) {
        private val pageW = 595            // A4 portrait @72dpi
        private val pageH = 842
        val margin = 40f
        private var pageNo = 0
        lateinit var page: PdfDocument.Page
        var y = 0f
        init { newPage() }
        fun newPage() {
            // PdfDocument allows only one open page, so the current page is finished before the
            // next starts. pageNo 0 means no page has been started yet.
            if (pageNo > 0) doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
            val c = page.canvas
            // Footer with the page number
            val hp = Paint().apply { textSize = 8f; color = Color.GRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
            c.drawText("$college — page $pageNo", pageW / 2f, pageH - 20f, hp)
            y = margin
        }
        /**
         * Content stops 40pt above the bottom, at 802, which keeps it clear of the footer baseline
         * at 822.
         */
        fun need(h: Float) { if (y + h > pageH - 40f) newPage() }
        val c: Canvas get() = page.canvas
        /** A bold section heading. */
        fun heading(text: String, size: Float = 14f) {
            need(10f + size + 6f); y += size + 6f
            val p = Paint().apply { textSize = size; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
            page.canvas.drawText(text, margin, y, p)
            y += 6f
        }
        /** A paragraph that wraps to the page width. */
        fun para(text: String, size: Float = 10.5f, color: Int = Color.BLACK) {
            val p = Paint().apply { textSize = size; this.color = color; isAntiAlias = true }
            val maxW = pageW - 2 * margin
            val lines = text.split('\n').flatMap { wrapToWidth(it, p, maxW) }
            for (ln in lines) {
                // Each line advances size + 3. At the default 10.5 that is 13.5pt per line.
                need(size + 4f); y += size + 3f
                page.canvas.drawText(ln, margin, y, p)
            }
            y += 3f
        }
        /** A grid table. widths are fractions of the content width. */
        fun table(headers: List<String>, rows: List<List<String>>, widths: List<Float>) {
            val content = pageW - 2 * margin
            // This gives widths.size + 1 column edges starting at the margin. For example, widths
            // [0.5, 0.5] with content 515 give x = [40, 297.5, 555].
            val x = widths.runningFold(margin) { acc, w -> acc + w * content }
            val hp = Paint().apply { textSize = 9f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true }
            val cp = Paint().apply { textSize = 9f; isAntiAlias = true }
            val line = Paint().apply { color = Color.rgb(210, 210, 210) }
            fun drawHeader() {
                need(18f); y += 13f
                // Every header reads widths[i], so there must be no more headers than widths.
                headers.forEachIndexed { i, h ->
                    c.drawText(fitText(h, hp, widths[i] * content - 4f), x[i] + 2f, y, hp)
                }
                y += 4f
                c.drawLine(margin, y, pageW - margin, y, line)
            }
            drawHeader()
            // When a row would cross the bottom limit, a new page is started and the header is
            // drawn again so the table continues with its column titles.
            rows.forEach { r ->
                if (y + 15f > pageH - 40f) { newPage(); drawHeader() }
                y += 13f
                r.forEachIndexed { i, v ->
                    // Cells beyond the given column widths are skipped
                    if (i < widths.size) {
                        // The cell is fitted to its column width minus 4pt, which leaves 2pt of
                        // padding on each side.
                        c.drawText(fitText(v, cp, widths[i] * content - 4f), x[i] + 2f, y, cp)
                    }
                }
                y += 3f
                c.drawLine(margin, y, pageW - margin, y, line)
            }
            y += 8f
        }
        /**
         * Finishes the last open page; newPage finishes all earlier ones.
         */
        fun finish() { doc.finishPage(page) }
    }
}
