package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlin.jvm.internal.Ref

object DocPdf {

    /** English ordinal label for a rank, e.g. 1st, 2nd, 11th, 23rd. */
    fun rankLabel(r: Int) = "$r" + when {
        // Check 11–13 first so 11, 12, 112 get "th" instead of "st", "nd".
        r % 100 in 11..13 -> "th"; r % 10 == 1 -> "st"; r % 10 == 2 -> "nd"
        r % 10 == 3 -> "rd"; else -> "th"
    }

    private fun yearReportCardsInfo(
        c: Canvas, margin: Float, y: Ref.FloatRef, label: Paint, value: Paint,
        infoW: Float, l: String, v: String
    ) {
        c.drawText(l, margin, y.element + 10f, label)
        // A blank value prints as "-", and the value column starts 100 units right of the label.
        c.drawText(fitText(v.ifBlank { "-" }, value, infoW - 100f), margin + 100f, y.element + 10f, value)
        y.element += 18f
    }

    private fun yearReportCardsTableRow(
        c: Canvas, margin: Float, y: Ref.FloatRef, subjW: Float, rowH: Float, grid: Paint,
        boldL: Paint, cellL: Paint, contentW: Float, exW: Float, boldC: Paint, cellP: Paint,
        name: String, cells: List<String>, bold: Boolean, fill: Paint?
    ) {
        // Fill is painted first so grid lines and text stay on top.
        fill?.let { c.drawRect(RectF(margin, y.element, margin + contentW, y.element + rowH), it) }
        c.drawRect(RectF(margin, y.element, margin + subjW, y.element + rowH), grid)
        c.drawText(fitText(name, if (bold) boldL else cellL, subjW - 8f), margin + 4f, y.element + rowH - 5f, if (bold) boldL else cellL)
        cells.forEachIndexed { i, cell ->
            val x = margin + subjW + i * exW
            c.drawRect(RectF(x, y.element, x + exW, y.element + rowH), grid)
            c.drawText(fitText(cell, if (bold) boldC else cellP, exW - 4f), x + exW / 2f, y.element + rowH - 5f, if (bold) boldC else cellP)
        }
        y.element += rowH
    }

    private fun tableNewPage(
        page: Ref.ObjectRef<PdfDocument.Page?>, pageNo: Ref.IntRef, doc: PdfDocument, pw: Int, ph: Int,
        c: Ref.ObjectRef<Canvas>, smallP: Paint, y: Ref.FloatRef, margin: Float, table: TablePrint,
        collegeP: Paint, titleP: Paint, subP: Paint, contentW: Float, headFill: Paint, headP: Paint,
        widths: List<Float>, grid: Paint
    ) {
        // PdfDocument allows only one open page, so the previous page is finished before the next
        // starts.
        page.element?.let { doc.finishPage(it) }
        pageNo.element++
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(pw, ph, pageNo.element).create())
        c.element = page.element!!.canvas
        c.element.drawText("Page ${pageNo.element}", pw / 2f, ph - 14f, smallP)
        y.element = margin
        // Only page 1 carries the college and title block; later pages start the header at the
        // margin.
        if (pageNo.element == 1) {
            y.element += 12f
            c.element.drawText(table.collegeName.uppercase(), pw / 2f, y.element, collegeP); y.element += 17f
            c.element.drawText(table.title.uppercase(), pw / 2f, y.element, titleP)
            if (table.subtitle.isNotBlank()) { y.element += 14f; c.element.drawText(table.subtitle, pw / 2f, y.element, subP) }
            y.element += 10f
        }
        tableHeader(table, c, margin, y, contentW, headFill, headP, widths, grid)
    }

    @Throws(IOException::class)
    fun writeAndUri(context: Context, doc: PdfDocument, base: String): Uri {
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The timestamp keeps repeated exports with the same base name from overwriting each
        // other.
        val out = File(dir, "${base}_${System.currentTimeMillis()}.pdf")
        FileOutputStream(out).use { doc.writeTo(it) }
        // The document is closed here, so callers must not draw on or write it again.
        doc.close()
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    }

    /** Loads a downsampled bitmap from an http(s) URL or a content uri; null if missing or unreadable. */
    internal fun loadBitmap(context: Context, uri: String?): Bitmap? {
        if (uri.isNullOrBlank()) return null
        // Any failure (bad URL, missing permission, undecodable data) yields null instead of
        // throwing.
        return try {
            // The stream is read into memory once because it is decoded twice, and a network
            // stream cannot be rewound.
            val bytes = (if (uri.startsWith("http")) URL(uri).openStream()
            else context.contentResolver.openInputStream(Uri.parse(uri)))?.use { it.readBytes() } ?: return null
            // Bounds-only pass reads width and height without allocating pixels, so the sample
            // size is known before the real decode.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            var sample = 1
            // Halve the size until one more halving would drop the longer side below 1200 px. For
            // 5000 px: 2500 → sample 2, 1250 → sample 4, 625 stops, so the bitmap decodes at 1250
            // px.
            while (maxOf(opts.outWidth, opts.outHeight) / (sample * 2) >= 1200) sample *= 2
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) { null }
    }

    // ── Admission form ────────────────────────────────────────────────────────

    data class AdmissionFormPrint(
        val collegeName: String, val collegeAddress: String,
        val title: String, val applicant: String,
        val blocks: List<com.sollelor.juniorcollege.ui.forms.FormBlock>
    )

    // ── Admit card ────────────────────────────────────────────────────────────

    data class AdmitCard(
        val studentName: String, val fatherName: String, val motherName: String,
        val gender: String, val dob: String, val photoUri: String?,
        val subjects: List<com.sollelor.juniorcollege.ui.forms.AdmitSubject>
    )

    data class AdmitCardBatch(
        val collegeName: String, val collegeAddress: String, val examName: String,
        val cards: List<AdmitCard>
    )

    // ── Annual report ─────────────────────────────────────────────────────────

    data class AnnualReport(
        val collegeName: String, val collegeAddress: String, val session: String,
        val sections: List<com.sollelor.juniorcollege.ui.forms.ReportSectionData>,
        val photos: List<AnnualPhoto>
    )

    data class AnnualPhoto(val caption: String, val uri: String?)
}
