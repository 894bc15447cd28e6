package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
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
 * Printable room-wise seating plan: a page header, then a MASTER list of all students sorted by roll number,
 * then one table per exam room, and finally the students left without a seat. Column order is always
 * Bench | Roll No | Name | Class/Stream. Returns null if the PDF could not be built.
 */
    fun seatingPlan(context: Context, d: SeatingPlanPrint): Uri? = try {
        val doc = PdfDocument()
        // 595 × 842 points is A4 at the PDF unit of 72 per inch.
        val pageW = 595
        val pageH = 842
        val margin = 36f
        // 595 - 72 = 523 points between the margins.
        val contentW = pageW - 2 * margin
        val bottom = pageH - 36f

        // Page state is shared with the header and table helpers, which may start new pages.
        val pageNum = Ref.IntRef()
        // PDF page numbers start at 1. The helpers increment this when they begin a new page.
        pageNum.element = 1
        val page = Ref.ObjectRef<PdfDocument.Page>()
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNum.element).create())
        val c = Ref.ObjectRef<Canvas>()
        c.element = page.element.canvas
        val y = Ref.FloatRef()
        y.element = margin

        val headP = Paint().apply { textSize = 15f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        val subP = Paint().apply { textSize = 11f; color = 0xFF444444.toInt(); textAlign = Paint.Align.CENTER; isAntiAlias = true }
        val titleP = Paint().apply { textSize = 12.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
        val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.rgb(90, 90, 90) }
        val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(238, 242, 246) }
        val colHeadP = Paint().apply { textSize = 9.5f; typeface = Typeface.DEFAULT_BOLD; color = 0xFF444444.toInt(); isAntiAlias = true }
        val cellP = Paint().apply { textSize = 10.5f; color = Color.BLACK; isAntiAlias = true }

        // Column proportions: Bench | Roll No | Name | Class / Stream
        val rowH = 20f
        val pct = floatArrayOf(0.16f, 0.17f, 0.41f, 0.26f)
        val headers = arrayOf("Bench", "Roll No", "Name", "Class / Stream")
        // The proportions sum to 1.0, so the columns span the full content width. For example,
        // Bench is 0.16 × 523 ≈ 83.7 points.
        val widths = pct.map { it * contentW }

        seatingPlanPageHeader(margin, c, d, headP, subP, y)

        // ---- MASTER list (all students, sorted by roll number) ----
        val master = d.rooms.flatMap { r -> r.seats.map { it to r.roomName } }
            .sortedBy { it.first.rollNo }
            .map { (s, roomName) -> SeatRow(s.seat, s.rollNo, s.name, "${s.group} — $roomName") }
        if (master.isNotEmpty()) {
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "Master list (by roll number) — find a student's room", master)
        }

        // ---- One table per exam room ----
        for (room in d.rooms) {
            // Unlike the master and unseated lists, a room's table is drawn even when the room has
            // no seats.
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "${room.roomName}  (${room.seats.size} of ${room.capacity} seats used)", room.seats)
        }

        // ---- Students left without a seat ----
        if (d.unseated.isNotEmpty()) {
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "Not seated — no room capacity left for these ${d.unseated.size} student(s)", d.unseated)
        }

        // Only the last open page is finished here. The table helpers finish any earlier ones
        // before starting a new page.
        doc.finishPage(page.element)
        writeAndUri(context, doc, "seating_plan")
    } catch (e: Exception) { null }

/** Draws one label/value row of a fee receipt, the value right-aligned, and moves [y] down to the next row. */
    fun feeReceiptSrow(c: Canvas, margin: Float, y: Ref.FloatRef, kvB: Paint, kv: Paint, l: String, v: String, bold: Boolean = false) {
        c.drawText(l, margin + 12f, y.element + 14f, if (bold) kvB else kv)
        // The value is right-aligned by subtracting its measured width from the fixed A4 right
        // edge. With a 36 margin, a 50-wide value starts at 595 - 36 - 12 - 50 = 497.
        c.drawText(v, 595 - margin - 12f - (if (bold) kvB else kv).measureText(v), y.element + 14f, if (bold) kvB else kv)
        y.element += 22f
    }

/** Greedily wrap [text] into lines no wider than [maxW] using [paint]. */
    fun wrapToWidth(text: String, paint: Paint, maxW: Float): List<String> {
        val t = text.trim()
        // Empty text still returns one empty line, so callers advance by one row.
        if (t.isEmpty() || paint.measureText(t) <= maxW) return listOf(t)
        val out = ArrayList<String>(); var line = StringBuilder()
        for (w in t.split(" ")) {
            val cand = if (line.isEmpty()) w else "$line $w"
            // A lone word wider than maxW is never split and may overflow.
            if (line.isNotEmpty() && paint.measureText(cand) > maxW) { out.add(line.toString()); line = StringBuilder(w) }
            else line = StringBuilder(cand)
        }
        if (line.isNotEmpty()) out.add(line.toString())
        return out
    }

/**
 * Draw the college headline — college logo on the LEFT, the name in bold green capitals to its right
 * (wrapping if long), and the address beneath it (also wrapping). The name block is block-centred against the logo.
 * Returns the y just below the header.
 */
    fun drawHeader(c: Canvas, logo: Bitmap?, x: Float, top: Float, w: Float, collegeName: String, collegeAddress: String,
                   logoSize: Float, nameSize: Float, addrSize: Float): Float {
        // A null source rect stretches the whole bitmap into the square, so a non-square logo is
        // distorted.
        logo?.let { c.drawBitmap(it, null, RectF(x, top, x + logoSize, top + logoSize), Paint().apply { isFilterBitmap = true }) }
        val tx = x + logoSize + 14f                          // text block starts to the right of the logo
        val tw = (x + w) - tx
        val nameP = Paint().apply { textSize = nameSize; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
        val addrP = Paint().apply { textSize = addrSize; color = 0xFF444444.toInt(); isAntiAlias = true }
        val nLines = wrapToWidth(collegeName.uppercase(), nameP, tw)     // capitalized, wrapped if it won't fit on one line
        val aLines = wrapToWidth(collegeAddress, addrP, tw)              // address also wraps when long
        val nStep = nameSize + 3f
        val aStep = addrSize + 3f
        val blockH = nLines.size * nStep + 4f + aLines.size * aStep      // total height of the whole name+address block
        // Adding nameSize turns the top into a text baseline. For example, logo 60 and block 40
        // gives offset 10. When the block is taller than the logo, it is top-aligned.
        var ty = top + maxOf(0f, (logoSize - blockH) / 2f) + nameSize    // block-centre it against the logo
        nLines.forEach { c.drawText(it, tx, ty, nameP); ty += nStep }
        ty += 2f
        aLines.forEach { c.drawText(it, tx, ty, addrP); ty += aStep }
        // Returns whichever is lower, the logo's bottom edge or the text's.
        return maxOf(top + logoSize, ty)
    }
}
