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

import androidx.core.content.FileProvider

import java.io.File
import kotlin.math.max

object DocPdf {

    // ---- Certificate PDF ----------------------------------------------------
    //
    // Drawing is shared by the PDF and JPG exports via drawCertificate().

    private const val PAGE_W = 595   // A4 portrait @ 72dpi
    private const val PAGE_H = 842

    /**
     * Draws the certificate body onto [c] (an A4-sized 595x842pt canvas). [photo] is the
     * student photo, if any.
     */
    fun drawCertificate(c: Canvas, d: CertificatePrint, photo: Bitmap?) {
        val margin = 56f
        val contentW = PAGE_W - 2 * margin
        val titleY = if (d.letterhead) 250f else 176f     // leave room for the letterhead

        val title = Paint().apply {
            textSize = 16f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER
            letterSpacing = 0.1f; color = Color.BLACK; isAntiAlias = true
        }
        c.drawText(d.title.uppercase(), PAGE_W / 2f, titleY, title)

        val body = Paint().apply { textSize = 13f; color = Color.BLACK; isAntiAlias = true }
        val lh = 19.5f
        var y = titleY + 48f

        // Student photo in a small bordered box at the top-right.
        if (photo != null) {
            val boxW = 80f; val boxH = 100f; val left = PAGE_W - margin - boxW; val top = titleY - 30f
            c.drawBitmap(photo, null, RectF(left, top, left + boxW, top + boxH), Paint(Paint.FILTER_BITMAP_FLAG))
            c.drawRect(RectF(left, top, left + boxW, top + boxH), Paint().apply {
                style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.BLACK
            })
            y = max(y, top + boxH + 26f)
        }

        var lastBaseline = y
        for (para in d.body.split("\n")) {
            if (para.isBlank()) { y += lh; continue }
            val lines = wrapToWidth(para, body, contentW)
            lines.forEachIndexed { i, line ->
                drawJustified(c, line, margin, y, contentW, body, justify = i < lines.lastIndex)
                lastBaseline = y; y += lh
            }
        }

        // Place/Date on the left; a signature line + "Principal" on the right.
        val foot = Paint().apply { textSize = 12f; color = Color.BLACK; isAntiAlias = true }
        val footerTop = lastBaseline + lh * 5f
        c.drawText("Place: ${d.place}", margin, footerTop, foot)
        c.drawText("Date: ${FlexibleDate.toDisplay(d.date)}", margin, footerTop + lh, foot)

        val sigW = 150f; val sigX = PAGE_W - margin - sigW; val sigY = footerTop + lh
        c.drawLine(sigX, sigY - 15f, sigX + sigW, sigY - 15f, Paint().apply { color = Color.GRAY })
        c.drawText("Principal", sigX + sigW / 2f, sigY, Paint(foot).apply { textAlign = Paint.Align.CENTER })
    }

    /** Draws [line] starting at x; if [justify] and it has 2+ words, stretches word gaps to fill [width]. */
    fun drawJustified(c: Canvas, line: String, x: Float, y: Float, width: Float, paint: Paint, justify: Boolean) {
        val words = line.split(" ").filter { it.isNotEmpty() }
        if (!justify || words.size < 2) { c.drawText(line, x, y, paint); return }
        val wordsW = words.sumOf { paint.measureText(it).toDouble() }.toFloat()
        val gap = (width - wordsW) / (words.size - 1)
        var cx = x
        for (w in words) { c.drawText(w, cx, y, paint); cx += paint.measureText(w) + gap }
    }

    fun certificate(context: Context, d: CertificatePrint): Uri? = try {
        val doc = PdfDocument()
        val page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, 1).create())
        drawCertificate(page.canvas, d, certificatePhoto(context, d.photoUri))
        doc.finishPage(page)
        writeAndUri(context, doc, "certificate")
    } catch (e: Exception) {
        null
    }

    /**
     * Renders the certificate to a high-resolution JPG.
     */
    fun certificateJpg(context: Context, d: CertificatePrint): Uri? = try {
        val scale = 2.5f                                  // 2.5x of 72dpi
        val w = (PAGE_W * scale).toInt(); val h = (PAGE_H * scale).toInt()
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp).apply { drawColor(Color.WHITE); scale(scale, scale) }
        drawCertificate(c, d, certificatePhoto(context, d.photoUri))
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        val out = File(dir, "certificate_${System.currentTimeMillis()}.jpg")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        bmp.recycle()
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    } catch (e: Exception) {
        null
    }
}
