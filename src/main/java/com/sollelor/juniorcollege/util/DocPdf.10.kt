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

    /**
     * Any exception during layout or writing is swallowed and reported as a null Uri.
     */
    fun examAttendance(context: Context, d: ExamAttendanceSheet.Doc): Uri? = try {
        val doc = android.graphics.pdf.PdfDocument()
        val pageW = 595
        val margin = 36f
        val contentW = pageW - 2 * margin
        val bottom = 802f

        // These are mutable holders so the page helpers can replace the page and canvas and move y
        // for this function.
        val pageNo = Ref.IntRef()
        val page = Ref.ObjectRef<android.graphics.pdf.PdfDocument.Page?>()
        val c = Ref.ObjectRef<Canvas?>()
        val y = Ref.FloatRef()

        // paints
        val center = android.graphics.Paint().apply { textAlign = android.graphics.Paint.Align.CENTER; isAntiAlias = true; color = Color.BLACK }
        val collegeP = android.graphics.Paint(center).apply { textSize = 15f; typeface = Typeface.DEFAULT_BOLD }
        val lineP = android.graphics.Paint(center)
        lineP.textSize = 12f
        lineP.typeface = Typeface.DEFAULT_BOLD
        val leftP = android.graphics.Paint().apply {
            textSize = 11.5f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
        }
        val rightP = android.graphics.Paint(leftP).apply { textAlign = android.graphics.Paint.Align.RIGHT }
        val smallP = android.graphics.Paint().apply {
            textSize = 8f
            color = Color.GRAY
            isAntiAlias = true
            textAlign = android.graphics.Paint.Align.CENTER
        }
        val grid = android.graphics.Paint().apply {
            style = android.graphics.Paint.Style.STROKE
            strokeWidth = 0.8f
            color = Color.rgb(60, 60, 60)
        }
        val headFill = android.graphics.Paint().apply {
            style = android.graphics.Paint.Style.FILL
            color = Color.rgb(238, 242, 246)
        }
        val colHeadP = android.graphics.Paint().apply {
            textSize = 9.5f
            typeface = Typeface.DEFAULT_BOLD
            isAntiAlias = true
            textAlign = android.graphics.Paint.Align.CENTER
        }
        val cellP = android.graphics.Paint().apply { textSize = 10.5f; isAntiAlias = true }
        val cellCenterP = android.graphics.Paint(cellP).apply { textAlign = android.graphics.Paint.Align.CENTER }

        // The fractions add up to 1.0, so the columns fill contentW exactly. With a 36pt margin,
        // contentW is 523 and the name column is 0.33 × 523 ≈ 172.6pt.
        val widths = listOf(0.07f, 0.15f, 0.33f, 0.21f, 0.11f, 0.13f).map { it * contentW }
        val rowH = 24f

        for (s in d.sheets) {
            examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)

            // ---- Header: college, exam, meta --------------------------------
            y.element += 14f
            // 297.5 is half of the 595pt page width, the anchor for centre-aligned text.
            c.element!!.drawText(d.collegeName.uppercase(), 297.5f, y.element, collegeP); y.element += 18f
            c.element!!.drawText(d.examName.uppercase(), 297.5f, y.element, lineP); y.element += 16f
            c.element!!.drawText(s.streamLine, 297.5f, y.element, lineP); y.element += 16f
            c.element!!.drawText("Subject: ${s.subject}", 297.5f, y.element, lineP); y.element += 20f

            c.element!!.drawText(ExamAttendanceSheet.dateText(s), margin, y.element, leftP)
            c.element!!.drawText(ExamAttendanceSheet.fmText(s), pageW - margin, y.element, rightP); y.element += 10f

            // ---- Table header -----------------------------------------------
            examAttendanceTableHeader(c, margin, y, contentW, headFill, colHeadP, widths, grid)

            for ((i, st) in s.students.withIndex()) {
                // The fit check comes before drawing the row. A row that would cross bottom moves
                // to a new page, which repeats the title line and table header.
                if (y.element + rowH > bottom) {
                    examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)
                    c.element!!.drawText("${d.examName}  ·  ${s.streamLine}  ·  ${s.subject} (continued)", margin, y.element + 10f, leftP)
                    y.element += 18f
                    examAttendanceTableHeader(c, margin, y, contentW, headFill, colHeadP, widths, grid)
                }
                // The last three cells are empty strings and get only their border drawn.
                val cells = listOf<String>("${i + 1}", st.rollNo, st.name, "", "", "")
                var x = margin
                for ((k, text) in cells.withIndex()) {
                    c.element!!.drawRect(android.graphics.RectF(x, y.element, x + widths[k], y.element + rowH), grid)
                    if (text.isNotEmpty()) {
                        // Column 2 is left-aligned with 5pt padding, and the others are centred.
                        // fitText is given the column width minus the padding.
                        if (k == 2) c.element!!.drawText(fitText(text, cellP, widths[k] - 10f), x + 5f, y.element + rowH - 8f, cellP)
                        else c.element!!.drawText(fitText(text, cellCenterP, widths[k] - 6f), x + widths[k] / 2f, y.element + rowH - 8f, cellCenterP)
                    }
                    x += widths[k]
                }
                y.element += rowH
            }
        }

        // With no sheets, no page was ever started, so one blank page is opened to give finishPage
        // a page to close.
        if (page.element == null) examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)
        // The loop never finishes a page itself, so the last open page is closed here before
        // writing.
        doc.finishPage(page.element!!)
        writeAndUri(context, doc, "exam_attendance")
        } catch (e: Exception) { null }

    // ---------------- Admission form ---------------------

    // Finishes the current page, opens the next one and draws the running header.
    fun admissionFormNewPage(
        doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page>,
        pageNo: Ref.IntRef,
        c: Ref.ObjectRef<Canvas>,
        d: AdmissionFormPrint,
        margin: Float,
        y: Ref.FloatRef,
        navy: Int,
        green: Int,
    ) {
        // This closes page.element first, so it must only be called while a page is open.
        doc.finishPage(page.element)
        pageNo.element++
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNo.element).create())
        c.element = page.element.canvas
        val slim = Paint().apply {
            textSize = 8.5f
            color = navy
            isAntiAlias = true
        }
        val slimBold = Paint(slim).apply { typeface = Typeface.DEFAULT_BOLD }
        c.element.drawText(d.collegeName.uppercase().take(40), margin, 34f, slimBold)
        c.element.drawText(d.title, 237.5f, 34f, slim)
        // With a 36pt margin, this starts at x = 595 − 36 − 130 = 429.
        c.element.drawText("Applicant: ${d.applicant}   Page ${pageNo.element}", 595f - margin - 130f, 34f, slim)
        c.element.drawLine(margin, 40f, 595f - margin, 40f, Paint().apply {
            color = green
            strokeWidth = 1.5f
        })
        // Content restarts at 52, below the rule drawn at 40.
        y.element = 52f
    }

    // Starts a new page when the next block of height h would pass the bottom margin.
    fun admissionFormNeed(
        y: Ref.FloatRef,
        bottom: Float,
        doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page>,
        pageNo: Ref.IntRef,
        c: Ref.ObjectRef<Canvas>,
        d: AdmissionFormPrint,
        margin: Float,
        navy: Int,
        green: Int,
        h: Float,
    ) {
        // The comparison is strict, so a block ending exactly at bottom stays on this page.
        if (y.element + h > bottom) {
            admissionFormNewPage(doc, page, pageNo, c, d, margin, y, navy, green)
        }
    }

    // Draws a filled, outlined section bar with its title.
    fun admissionFormBar(
        c: Ref.ObjectRef<Canvas>,
        margin: Float,
        y: Ref.FloatRef,
        contentW: Float,
        barFill: Paint,
        grid: Paint,
        barText: Paint,
        title: String,
    ) {
        // The fill is drawn before the outline so the outline is not covered.
        c.element.drawRect(RectF(margin, y.element, margin + contentW, y.element + 18f), barFill)
        c.element.drawRect(RectF(margin, y.element, margin + contentW, y.element + 18f), grid)
        c.element.drawText(title, margin + 6f, y.element + 12.5f, barText)
        y.element += 18f
    }
}
