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

    /** Certificates — one A4-landscape page each, with college branding. */
    fun meritCertificates(
        context: Context,
        collegeName: String,
        collegeAddress: String,
        certs: List<MeritCert>
    ): Uri? = try {
        val doc = PdfDocument()
        // 842 × 595 points is A4 in landscape, since PDF page sizes are in points (1/72 inch).
        val w = 842; val h = 595
        val green = Color.rgb(20, 90, 40)
        val gold = Color.rgb(190, 150, 30)
        certs.forEachIndexed { i, cert ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(w, h, i + 1).create())
            val c = page.canvas
            // Border frame
            Paint().apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = green }
                .also { c.drawRect(18f, 18f, w - 18f, h - 18f, it) }
            Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = gold }
                .also { c.drawRect(30f, 30f, w - 30f, h - 30f, it) }
            // Each text paint below is built with Paint(center), which copies this paint. That way
            // each one keeps centring and anti-aliasing without changing the shared base.
            val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true }
            // College name
            c.drawText(collegeName.uppercase(), w / 2f, 90f,
                Paint(center).apply { textSize = 22f; typeface = Typeface.DEFAULT_BOLD; color = green })
            c.drawText(collegeAddress, w / 2f, 112f,
                Paint(center).apply { textSize = 11f; color = Color.DKGRAY })
            // Title
            c.drawText(cert.heading.uppercase(), w / 2f, 175f,
                Paint(center).apply { textSize = 28f; typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD); color = gold; letterSpacing = 0.08f })
            // Wrapped body
            var y = 240f
            val bodyP = Paint(center).apply { textSize = 15f; typeface = Typeface.SERIF }
            // Splitting on "\n" keeps explicit line breaks. Each piece is then wrapped to the
            // width minus 80 points on each side.
            cert.body.split("\n").flatMap { wrapToWidth(it, bodyP, w - 160f) }.forEach { ln ->
                c.drawText(ln, w / 2f, y, bodyP); y += 26f
            }
            // Signatures
            val foot = Paint().apply { textSize = 11f; isAntiAlias = true }
            val line = Paint().apply { color = Color.GRAY }
            // Signature captions sit 18 points below their rules at h - 88.
            c.drawText("Date: ${FlexibleDate.toDisplay(cert.date)}", 80f, h - 70f, foot)
            c.drawLine(w - 260f, h - 88f, w - 80f, h - 88f, line)
            c.drawText("Principal", w - 200f, h - 70f, foot)
            c.drawLine(w / 2f - 90f, h - 88f, w / 2f + 90f, h - 88f, line)
            c.drawText("Organiser", w / 2f - 25f, h - 70f, foot)
            doc.finishPage(page)
        }
        // Any failure while drawing or writing ends in a null Uri instead of an exception.
        writeAndUri(context, doc, "certificates")
    } catch (e: Exception) { null }

    /** Finishes the current page (if any), starts the next one and stamps its page number. */
    private fun examAttendanceNewPage(
        page: Ref.ObjectRef<PdfDocument.Page?>,
        pageNo: Ref.IntRef,
        doc: PdfDocument,
        c: Ref.ObjectRef<Canvas?>,
        smallP: Paint,
        y: Ref.FloatRef,
        margin: Float
    ) {
        // On the first call no page is open yet, so nothing is finished.
        page.element?.let { doc.finishPage(it) }
        pageNo.element += 1
        page.element = doc.startPage(
            PdfDocument.PageInfo.Builder(595, 842, pageNo.element).create()
        )
        // The caller keeps drawing through c, so it must point at the new page's canvas before
        // anything else is drawn.
        c.element = page.element!!.canvas
        c.element!!.drawText("Page ${pageNo.element}", 595 / 2f, 842 - 18f, smallP)
        y.element = margin
    }

    /** Column header row; its height grows with the most-wrapped column title. */
    private fun examAttendanceTableHeader(
        c: Ref.ObjectRef<Canvas?>,
        margin: Float,
        y: Ref.FloatRef,
        contentW: Float,
        headFill: Paint,
        colHeadP: Paint,
        widths: List<Float>,
        grid: Paint
    ) {
        // Subtracting 6 leaves 3 points of padding on each side of a column title.
        val wrapped = ExamAttendanceSheet.COLUMNS.mapIndexed { i, h ->
            wrapToWidth(h, colHeadP, widths[i] - 6f)
        }
        val headLines = wrapped.maxOf { it.size }
        // Each wrapped line takes 11 points, with 8 points of padding and at least 26. For
        // example, a 3-line title gives max(26, 8 + 33) = 41.
        val headH = maxOf(26f, 8f + headLines * 11f)
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + headH), headFill)
        var x = margin
        wrapped.forEachIndexed { i, lines ->
            c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + headH), grid)
            // This centres the title lines vertically, and +9 shifts to the first baseline. For
            // example, one line in a 26-point row gives y + 7.5 + 9 = y + 16.5.
            var ty = y.element + (headH - lines.size * 11f) / 2f + 9f
            lines.forEach { ln ->
                c.element!!.drawText(ln, x + widths[i] / 2f, ty, colHeadP)
                ty += 11f
            }
            x += widths[i]
        }
        y.element += headH
    }

    private fun seatingPlanPageHeader(
        margin: Float,
        c: Ref.ObjectRef<Canvas?>,
        d: SeatingPlanPrint,
        headP: Paint,
        subP: Paint,
        y: Ref.FloatRef
    ) {
        var ty = margin + 14f
        c.element!!.drawText(d.collegeName.uppercase(), 595 / 2f, ty, headP); ty += 16f
        // A blank address is skipped, so the rule and the content below move up 14 points.
        if (d.collegeAddress.isNotBlank()) { c.element!!.drawText(d.collegeAddress, 595 / 2f, ty, subP); ty += 14f }
        c.element!!.drawText("SEATING PLAN — ${d.examName}", 595 / 2f, ty, subP); ty += 16f
        c.element!!.drawLine(margin, ty, 595 - margin, ty,
            Paint().apply { color = Color.rgb(29, 107, 52); strokeWidth = 1.4f })
        y.element = ty + 12f
    }

    private fun seatingPlanNewPage(
        doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page?>,
        pageNo: Ref.IntRef,
        c: Ref.ObjectRef<Canvas?>,
        y: Ref.FloatRef,
        margin: Float,
        d: SeatingPlanPrint,
        headP: Paint,
        subP: Paint
    ) {
        // Unlike examAttendanceNewPage, this needs a page to be open already.
        doc.finishPage(page.element!!)
        pageNo.element += 1
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNo.element).create())
        c.element = page.element!!.canvas
        y.element = margin
        // Every continuation page repeats the college and exam header before any table rows.
        seatingPlanPageHeader(margin, c, d, headP, subP, y)
    }

    private fun seatingPlanTableHeader(
        y: Ref.FloatRef,
        rowH: Float,
        bottom: Float,
        c: Ref.ObjectRef<Canvas?>,
        margin: Float,
        titleP: Paint,
        contentW: Float,
        headFill: Paint,
        headers: Array<String>,
        grid: Paint,
        doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page?>,
        pageNo: Ref.IntRef,
        d: SeatingPlanPrint,
        headP: Paint,
        subP: Paint,
        colHeadP: Paint,
        widths: List<Float>,
        caption: String
    ) {
        // Move to a new page when the caption and header row would not fit.
        if (y.element + 20f + rowH * 1.4f > bottom) {
            seatingPlanNewPage(doc, page, pageNo, c, y, margin, d, headP, subP)
        }
        c.element!!.drawText(caption, margin, y.element + 10f, titleP)
        y.element += 16f
        var x = margin
        // The fill is drawn before the grid outline, so the outline stays visible on top.
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + rowH * 0.9f), headFill)
        headers.forEachIndexed { i, h ->
            c.element!!.drawText(h, x + 6f, y.element + rowH * 0.9f - 6f, colHeadP); x += widths[i]
        }
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + rowH * 0.9f), grid)
        y.element += rowH * 0.9f
    }

    /** One room's table: title row, header row, then data (re-headered on page breaks). */
    private fun seatingPlanTable(
        y: Ref.FloatRef,
        rowH: Float,
        bottom: Float,
        margin: Float,
        c: Ref.ObjectRef<Canvas?>,
        titleP: Paint,
        contentW: Float,
        headFill: Paint,
        headers: Array<String>,
        grid: Paint,
        doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page?>,
        pageNo: Ref.IntRef,
        d: SeatingPlanPrint,
        headP: Paint,
        subP: Paint,
        colHeadP: Paint,
        widths: List<Float>,
        cellP: Paint,
        caption: String,
        rows: List<SeatRow>
    ) {
        seatingPlanTableHeader(
            y, rowH, bottom, c, margin, titleP, contentW, headFill, headers, grid,
            doc, page, pageNo, d, headP, subP, colHeadP, widths, caption
        )
        rows.forEach { r ->
            if (y.element + rowH > bottom) {
                seatingPlanNewPage(doc, page, pageNo, c, y, margin, d, headP, subP)
                seatingPlanTableHeader(
                    y, rowH, bottom, c, margin, titleP, contentW, headFill, headers, grid,
                    doc, page, pageNo, d, headP, subP, colHeadP, widths, "$caption (continued)"
                )
            }
            var x = margin
            // A blank roll number is printed as "-". Four cells are drawn, so widths needs at
            // least four entries.
            listOf(r.seat, r.rollNo.ifBlank { "-" }, r.name, r.group).forEachIndexed { i, txt ->
                c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + rowH), grid)
                // The text is clipped to the cell width minus 10: 6 points of left inset and 4 on
                // the right.
                c.element!!.drawText(fitText(txt, cellP, widths[i] - 10f), x + 6f, y.element + rowH - 6f, cellP)
                x += widths[i]
            }
            y.element += rowH
        }
        // This leaves a 10-point gap before the next room's table.
        y.element += 10f
    }

    /** Invigilation duty chart: assignments + per-teacher duty counts. */
    fun invigilationChart(context: Context, d: InvigilationPrint): Uri? = try {
        val doc = PdfDocument()
        val f = Flow(doc, d.collegeName)
        f.heading(d.collegeName.uppercase(), 16f)
        f.heading(d.title, 13f)
        f.table(
            listOf("Date", "Session", "Room", "Invigilators"),
            d.rows, listOf(0.16f, 0.12f, 0.22f, 0.50f)
        )
        f.heading("Duties per teacher", 12f)
        f.table(
            listOf("Teacher", "Duties"),
            d.counts.map { (name, n) -> listOf(name, n.toInt().toString()) },
            listOf(0.7f, 0.3f)
        )
        f.para("Invigilators please report 15 minutes before the exam starts.", 10f, Color.DKGRAY)
        f.finish()
        writeAndUri(context, doc, "invigilation")
    } catch (e: Exception) { null }
}
