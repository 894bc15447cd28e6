package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.R

object DocPdf {

    fun staffNotice(
        context: Context, d: StaffNoticePrint, letterPad: Boolean
    ): Uri? = try {
        val doc = PdfDocument()
        // 595 x 842 points is A4 at 72 points per inch; bottom works out to 782, so text never
        // goes below that line.
        val W = 595; val H = 842; val margin = 56f
        val right = W - margin; val bottom = H - 60f
        val text = Paint().apply {
            textSize = 12.5f; color = Color.BLACK; isAntiAlias = true
        }
        val bold = Paint(text).apply { typeface = Typeface.DEFAULT_BOLD }
        val lineH = 19f
        var pageNo = 0
        lateinit var page: PdfDocument.Page
        lateinit var c: Canvas
        var y = 0f

        // Opens the next page; every page after the first starts with a "(continued)" line.
        fun startPage() {
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create()); c = page.canvas
            // With letterPad the first page leaves the top 170 points blank for a printed
            // letterhead, and the drawn letterhead below is skipped.
            y = if (letterPad) 170f else 70f
            if (pageNo > 1) {
                // Continuation pages always start at 70, even with letterPad, so only the first
                // page keeps the blank header area.
                y = 70f
                c.drawText("${d.refNo.ifBlank { "Notice" }} (continued)", margin, y, Paint(text).apply { color = Color.GRAY; textSize = 10f })
                y += 28f
            }
        }

        // Moves on to a new page when `space` no longer fits above the bottom margin.
        fun ensure(space: Float) {
            // Only pages after the first are finished here; the last page is finished once all
            // drawing is done.
            if (y + space <= bottom) return
            doc.finishPage(page)
            startPage()
        }

        startPage()

        // ── Letterhead (logo, college name, address and contact line) ──
        if (!letterPad) {
            val logo = runCatching {
                BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor)
            }.getOrNull()
            val ly = 40f
            if (logo != null) c.drawBitmap(logo, null,
                RectF(margin, ly, margin + 64f, ly + 64f), Paint(Paint.FILTER_BITMAP_FLAG))
            // When the logo is drawn, the centred heading lines move 30 points right to clear the
            // 64-point logo.
            val cx = W / 2f + (if (logo != null) 30f else 0f)
            c.drawText(d.collegeName.uppercase(), cx, ly + 22f, Paint().apply {
                textSize = 18f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER
                color = Color.rgb(20, 90, 40); isAntiAlias = true })
            c.drawText(d.collegeAddress, cx, ly + 40f, Paint().apply {
                textSize = 11f; textAlign = Paint.Align.CENTER; color = Color.DKGRAY; isAntiAlias = true })
            val contact = listOfNotNull(d.collegePhone.takeIf { it.isNotBlank() }?.let { "Phone: $it" },
                d.collegeEmail.takeIf { it.isNotBlank() }?.let { "Email: $it" }).joinToString("   ")
            if (contact.isNotBlank())
                c.drawText(contact, cx, ly + 56f, Paint().apply {
                    textSize = 11f; textAlign = Paint.Align.CENTER; color = Color.DKGRAY; isAntiAlias = true })
            c.drawLine(margin, ly + 72f, right, ly + 72f,
                Paint().apply { color = Color.rgb(20, 90, 40); strokeWidth = 2f })
            c.drawLine(margin, ly + 76f, right, ly + 76f,
                Paint().apply { color = Color.rgb(20, 90, 40); strokeWidth = 0.6f })
            // Body text starts at 150, below the double rule at 112–116.
            y = ly + 110f
        }

        // ── Reference / date row ──────────────────────────────────────────────
        c.drawText("Ref: ${d.refNo.ifBlank { "—" }}", margin, y, text)
        val dateTxt = "Date: ${FlexibleDate.toDisplay(d.date)}"
        // The date is right-aligned by its measured width, because this paint aligns text to the
        // left.
        c.drawText(dateTxt, right - text.measureText(dateTxt), y, text)
        y += 40f

        // ── Title ─────────────────────────────────────────────────────────────
        val title = "NOTICE"
        val tp = Paint().apply { textSize = 17f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; letterSpacing = 0.15f; isAntiAlias = true }
        c.drawText(title, W / 2f, y, tp)
        val tw = tp.measureText(title)
        c.drawLine(W / 2f - tw / 2, y + 4f, W / 2f + tw / 2, y + 4f, Paint().apply { strokeWidth = 1.2f })
        y += 36f

        // ── To / Subject ──────────────────────────────────────────────────────
        if (d.audience.isNotBlank()) {
            c.drawText("To: ", margin, y, bold)
            val wrapped = wrapToWidth(d.audience.trim(), text, right - margin - 30f)
            wrapped.forEach { s -> c.drawText(s, margin + 30f, y, text); y += lineH }
            y += 6f
        }
        wrapToWidth("Subject: ${d.subject.trim()}", bold, right - margin).forEach {
            ensure(lineH); c.drawText(it, margin, y, bold); y += lineH
        }
        y += 12f

        // ── Body ──────────────────────────────────────────────────────────────
        d.body.trim().split("\n").forEach { para ->
            if (para.isBlank()) { y += lineH * 0.6f } else {
                wrapToWidth(para.trim(), text, right - margin).forEach { line ->
                    ensure(lineH); c.drawText(line, margin, y, text); y += lineH
                }
                y += 4f
            }
        }

        // ── Signature block (right aligned) ───────────────────────────────────
        ensure(110f); y += 60f
        val rp = Paint(text).apply { textAlign = Paint.Align.RIGHT }
        val rpBold = Paint(bold).apply { textAlign = Paint.Align.RIGHT }
        if (d.signerName.isNotBlank()) { c.drawText(d.signerName.trim(), right, y, rpBold); y += lineH }
        // With no signer name, the title becomes the first signature line and is shown in bold.
        c.drawText(d.signerTitle.trim().ifBlank { "Principal" }, right, y, if (d.signerName.isBlank()) rpBold else rp); y += lineH
        c.drawText(d.collegeName, right, y, Paint(rp).apply { textSize = 11f; color = Color.DKGRAY })

        doc.finishPage(page)
        // Any exception while building or writing the PDF makes this return null.
        writeAndUri(context, doc, if (letterPad) "staff_notice_letterpad" else "staff_notice")
    } catch (e: Exception) { null }
}
