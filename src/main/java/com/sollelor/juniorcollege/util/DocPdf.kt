/*
 * Builds the app's printable documents by drawing on Android PdfDocument page canvases in PDF
 * points (72 per inch). It covers ID cards, certificates, notices, report cards, mark sheets,
 * admit cards, time tables, receipts, seating plans, admission forms, attendance sheets, posters
 * and generic tables. Most builders run the same path inside a try: start a page, draw with
 * locally built Paints, finish the page, then hand the document to writeAndUri, which writes a
 * timestamped file under cacheDir/exports, closes the document and returns a FileProvider Uri; any
 * exception becomes a null result. Shared helpers fit, wrap and justify text, draw the
 * logo-and-name header and load downsampled photos. Multi-page layouts keep a running baseline y
 * and open a new page before an item would cross a bottom limit, using local closures, Ref holders
 * shared with helper functions, or the Flow class.
 */
package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import com.sollelor.juniorcollege.R
import com.sollelor.juniorcollege.util.AdmissionFormSpec.Cell
import com.sollelor.juniorcollege.util.AdmissionFormSpec.PrintBlock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Generates PDFs from the app data using Android's built-in PdfDocument.
 * Document PDFs drawn directly on PdfDocument page canvases.
 */
object DocPdf {

    // ---- Student ID cards -----------------------------------------------
    //
    // One card per page. All geometry is in PDF points.

    fun idCards(
        context: Context,
        collegeName: String,
        collegeAddress: String,
        cards: List<IdCardData>,
    ): Uri? {
        // Everything from decoding the bundled images to writing the file runs inside this try, so
        // a failure at any step yields null and the caller cannot tell which step failed.
        return try {
            val doc = PdfDocument()
            val res = context.resources
            // runCatching turns a missing or undecodable logo resource into null. The card then
            // draws without the watermark and the header logo. The logo is decoded once here and
            // reused for every card.
            val logo = runCatching { BitmapFactory.decodeResource(res, R.drawable.logo_sollelor) }.getOrNull()
            // The principal's signature is handled the same way: when it cannot be decoded, the
            // card keeps only the printed "Principal" caption.
            val sign = runCatching { BitmapFactory.decodeResource(res, R.drawable.principal_signature) }.getOrNull()
            // One page per card, with page numbers counted from 1. The 243×153 point page size
            // must match the W and H that drawIdCard hard-codes, because all of its coordinates
            // are absolute.
            cards.forEachIndexed { i, card ->
                val page = doc.startPage(
                    PdfDocument.PageInfo.Builder(243, 153, i + 1).create()
                )
                // The page canvas is handed straight to the drawing routine, so the card's
                // geometry lives entirely in drawIdCard.
                drawIdCard(context, page.canvas, card, collegeName, collegeAddress, logo, sign)
                // A page must be finished before the next startPage, because PdfDocument allows
                // only one open page at a time.
                doc.finishPage(page)
            }
            // writeAndUri closes the document whether or not the write succeeds, so it must be the
            // last use of doc.
            writeAndUri(context, doc, "id_cards")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Paints one card onto a 243×153 point canvas using fixed coordinates. The layers go in this
     * order: faint watermark, gradient header with logo and fitted title, address, cover-cropped
     * photo, rotated session text, labelled rows, a two-line address, the bottom swoosh, the
     * signature and the validity line. Text y values are baselines, and later drawing covers
     * earlier drawing.
     */
    fun drawIdCard(
        context: Context,
        c: Canvas,
        d: IdCardData,
        college: String,
        address: String,
        logo: Bitmap?,
        sign: Bitmap?,
    ) {
        // These must equal the page size chosen in idCards; the swoosh and the header width are
        // computed from them.
        val W = 243f
        val H = 153f

        val orange = Color.rgb(247, 148, 29)
        val deepOrange = Color.rgb(241, 101, 34)
        val blue = Color.rgb(28, 87, 165)
        val ink = Color.rgb(20, 20, 20)

        // Typeface.create by family name falls back to a default face when the device lacks the
        // condensed family, so measured widths can vary by device.
        val condensed = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        val condensedPlain = Typeface.create("sans-serif-condensed", Typeface.NORMAL)

        // The page is filled white first so the translucent watermark blends against white rather
        // than a transparent background.
        c.drawColor(Color.WHITE)

        // Watermark logo behind everything, large and very faint. Scaled by width.
        if (logo != null) {
            val wmW = 82f
            // Height follows the logo's aspect at a fixed 82pt width; for example a 200×100 logo
            // becomes 82×41 and sits at y 40 to 81.
            val wmH = wmW * logo.height / logo.width
            val wmRect = RectF(58f, 40f, 58f + wmW, 40f + wmH)
            // An alpha of 30 out of 255 gives roughly 12% opacity, which keeps the field text
            // readable over the watermark.
            val wmPaint = Paint().apply { alpha = 30; isFilterBitmap = true }
            c.drawBitmap(logo, null, wmRect, wmPaint)
        }

        // ---- Header banner
        val headerH = 30f
        // The gradient runs vertically over the 30pt banner from orange at the top to deep orange
        // at the bottom; CLAMP only matters outside that span.
        c.drawRect(0f, 0f, W, headerH,
            Paint().apply { shader = LinearGradient(0f, 0f, 0f, headerH, orange, deepOrange, Shader.TileMode.CLAMP) })
        if (logo != null) {
            val logoW = 26f
            // The header logo is 26pt wide and starts at x 3, so it ends at 29 and leaves the
            // title area to begin at 34.
            val logoH = logoW * logo.height / logo.width
            val logoRect = RectF(3f, 2f, 3f + logoW, 2f + logoH)
            c.drawBitmap(logo, null, logoRect, Paint().apply { isFilterBitmap = true })
        }
        val titleP = Paint().apply {
            typeface = condensed; textSize = 15f; color = blue
            isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        // Shrink in text-scale so the title fits the width beside the logo.
        val headerText = college.uppercase()
        // The title budget is the card width minus the 34pt logo column and a 4pt right inset: 243
        // − 38 = 205.
        val budgetW = W - 34f - 4f
        // The horizontal text scale shrinks the title to fit without cutting it, capped at 1 so
        // short names keep natural width. For example, a measured width of 260 gives a scale of
        // 205/260 ≈ 0.79. There is no lower bound.
        titleP.textScaleX = (budgetW / titleP.measureText(headerText)).coerceAtMost(1f)
        // With CENTER alignment the title is centred in its budget: 34 + 102.5 = 136.5.
        val titleX = 34f + budgetW / 2
        val titleY = 15.5f
        // Copying titleP carries over its size, scale and alignment, so the white stroke traces
        // exactly the same glyphs as the fill.
        val outline = Paint(titleP).apply {
            style = Paint.Style.STROKE; strokeWidth = 1.6f; color = Color.WHITE
            strokeJoin = Paint.Join.ROUND
        }
        // The stroke is drawn before the fill so the blue letters sit on top of a white halo.
        c.drawText(headerText, titleX, titleY, outline)
        c.drawText(headerText, titleX, titleY, titleP)

        val addrP = Paint().apply {
            typeface = condensed; textSize = 8f; color = ink
            isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        // The college address is truncated with an ellipsis by fitText instead of being squeezed,
        // and it shares the title's centre and budget.
        c.drawText(fitText(address.uppercase(), addrP, budgetW),
            titleX, 26f, addrP)

        // ---- Photo box ----------------------------------------------------
        // Cover-cropped to the box's aspect.
        val photo = RectF(186f, 35f, 228f, 89f)
        // When no photo loads, the box stays empty but its border below is still drawn.
        loadBitmap(context, d.photoUri)?.let { bmp ->
            val dstAspect = photo.width() / photo.height()
            // This is a cover crop to the 42×54 box (aspect ≈ 0.778). A source wider than that
            // keeps full height and trims equal strips from the left and right.
            val src = if (bmp.width.toFloat() / bmp.height > dstAspect) {
                // For example, a 1000×1000 photo gives sw = 778, so source columns 111 to 889 are
                // used.
                val sw = (bmp.height * dstAspect).toInt()
                Rect((bmp.width - sw) / 2, 0, (bmp.width + sw) / 2, bmp.height)
            } else {
                // A taller source keeps full width and takes rows from the top. For example,
                // 600×1000 gives sh ≈ 771, so rows 0 to 771 are used and the bottom is trimmed
                // rather than the top.
                val sh = (bmp.width / dstAspect).toInt()
                // coerceAtMost keeps the crop inside the bitmap when float rounding makes sh
                // exceed the height by a pixel.
                Rect(0, 0, bmp.width, sh.coerceAtMost(bmp.height))
            }
            c.drawBitmap(bmp, src, photo, Paint().apply { isFilterBitmap = true })
        }
        // The border is drawn after the photo so the photo's edge pixels never cover it.
        c.drawRect(photo, Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1.2f; color = Color.BLACK })

        // ---- "SESSION ..." rotated beside the photo's right edge ----------
        if (d.session.isNotBlank()) {
            val sessionP = Paint().apply {
                typeface = condensed; textSize = 9f; color = ink
                isAntiAlias = true; textAlign = Paint.Align.CENTER
            }
            // The canvas is rotated −90° about (238, 70) so the text reads bottom-to-top along the
            // right edge. save and restore keep the rotation from affecting the rest of the card.
            c.save(); c.rotate(-90f, 238f, 70f)
            // The baseline sits 3.2pt below the pivot; after rotation this moves the text sideways
            // so the glyphs sit roughly centred on x 238.
            c.drawText("SESSION ${d.session}", 238f, 73.2f, sessionP)
            c.restore()
        }

        // ---- Field rows ---------------------------------------------------
        val label = Paint().apply { typeface = condensedPlain; textSize = 9f; color = ink; isAntiAlias = true }
        // value is a separate Paint from label because row() changes its textScaleX per row, and
        // label must not inherit those changes.
        val value = Paint().apply { typeface = condensedPlain; textSize = 9f; color = ink; isAntiAlias = true }
        val lx = 5f
        // Labels start at x 5 and the colon sits at 57, so every value column starts at the same x
        // 61.
        val colon = 57f
        val vx = 61f
        // The value width of 121 ends at x 182, just left of the photo box at 186.
        val vmax = 182f - vx
        // Baselines start at 41 and step by 12.5: Name 41, Father 53.5, Roll 66, DOB 78.5, Stream
        // 91, then Address from 103.5.
        var y = 41f

        // row captures y and the Paints from the enclosing function, so calling it draws at the
        // current y and moves y down by one row.
        fun row(lbl: String, v: String) {
            c.drawText(lbl, lx, y, label); c.drawText(":", colon, y, label)
            // A blank value prints as "-" so the colon never stands alone.
            var txt = v.uppercase(); if (txt.isBlank()) txt = "-"
            // Compress glyphs before dropping characters, so long names stay whole.
            value.textScaleX = (vmax / value.measureText(txt)).coerceIn(0.72f, 1f)
            // The value is first compressed by a scale between 0.72 and 1, then any remaining
            // overflow is cut by fitText. For example, a measured width of 150 scales to about
            // 0.81 and fits whole. A width of 200 would need 0.605, is held at 0.72, and is then
            // truncated with an ellipsis.
            c.drawText(fitText(txt, value, vmax), vx, y, value)
            // The scale is reset so the next row measures its text at natural width before
            // choosing its own scale.
            value.textScaleX = 1f
            y += 12.5f
        }
        row("Name", d.name)
        row("Father's Name", d.fatherName)
        row("Roll No.", d.roll)
        row("D.O.B.", FlexibleDate.toDisplay(d.dob))
        row("Stream", d.stream)
        // Address wraps onto at most two lines, so it carries its own
        // multi-line drawing instead of going through row().
        c.drawText("Address", lx, y, label); c.drawText(":", colon, y, label)
        // The address is wrapped to the value width and cut to two lines; anything past the second
        // line is dropped.
        val addrLines = wrapToWidth(d.address.uppercase().ifBlank { "-" }, value, vmax).take(2)
        // Each address line is also passed through fitText, because a single unbroken word can
        // still be wider than vmax. y advances per line, so Contact lands at 116 after one line or
        // 128.5 after two.
        addrLines.forEach { line -> c.drawText(fitText(line, value, vmax), vx, y, value); y += 12.5f }
        row("Contact", d.parentPhone)

        // ---- Swoosh: orange wedge + blue band against the bottom edge -----
        val swoosh = Path().apply {
            // The orange wedge runs from x 150 on the bottom edge, curves up to the right edge at
            // y 119, then closes back along the right and bottom edges.
            moveTo(150f, H)
            quadTo(205f, H - 6f, W, H - 34f)
            lineTo(W, H); close()
        }
        c.drawPath(swoosh, Paint().apply { color = orange; isAntiAlias = true })
        // The blue band is the strip between the wedge's curve and a second curve. It is 6pt tall
        // on the right edge (119 to 113) and 15pt wide along the bottom (135 to 150), so it
        // borders the wedge without overlapping it.
        val band = Path().apply {
            // Blue band along the wedge's curved edge.
            moveTo(150f, H)
            quadTo(205f, H - 6f, W, H - 34f)
            lineTo(W, H - 40f)
            quadTo(200f, H - 12f, 135f, H)
            close()
        }
        c.drawPath(band, Paint().apply { color = blue; isAntiAlias = true })

        // ---- Principal signature + name, bottom-right ---------------------
        if (sign != null) {
            // The signature is scaled to 42pt wide and its height follows its aspect; for example
            // a 300×100 image becomes 42×14.
            val signW = 42f
            // The bottom of the signature is pinned at y 133, so a taller image grows upward. It
            // is drawn after the swoosh and so covers it.
            val signH = signW * sign.height / sign.width
            // Bottom-anchored just above the "Principal" line.
            val sigRect = RectF(194f, 133f - signH, 194f + signW, 133f)
            c.drawBitmap(sign, null, sigRect, Paint().apply { isFilterBitmap = true })
        }
        val principalP = Paint().apply {
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC)
            textSize = 9.5f; color = ink; isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        // "Principal" is centred at x 216, close to the middle of the signature's 194 to 236 span.
        c.drawText("Principal", 216f, 146f, principalP)

        // ---- Valid-upto, bottom-left --------------------------------------
        if (d.validUpto.isNotBlank()) {
            // Only drawn when validUpto is not blank, at the lower left where the swoosh does not
            // reach.
            val vp = Paint().apply { typeface = condensedPlain; textSize = 6.5f; color = ink; isAntiAlias = true }
            c.drawText("Valid upto ${d.validUpto}", lx, 147f, vp)
        }
    }

    // ---- Certificate photo ---------------------------------------------

    /** Center-crops the student photo to 4:5 and scales it to 400×500. */
    fun certificatePhoto(context: Context, uri: String?): Bitmap? {
        // A missing, blank or unreadable uri gives null, so certificates are drawn without a photo
        // box.
        val src = loadBitmap(context, uri) ?: return null
        val aspect = 0.8f // 4:5
        var w = src.width
        var h = src.height
        // This is a centre crop to 4:5. For example, 1200×1200 has an aspect of 1 > 0.8 and keeps
        // w = 960, while 800×1200 has an aspect of 0.667 and keeps h = 1000.
        if (w.toFloat() / h > aspect) w = (h * aspect).toInt() else h = (w / aspect).toInt()
        // The offsets centre the crop on both axes, so equal strips are trimmed from each side.
        val cropped = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, w, h)
        // Every result is exactly 400×500, so small photos are scaled up and large ones down;
        // drawCertificate then stretches it into an 80×100 box of the same aspect.
        return Bitmap.createScaledBitmap(cropped, 400, 500, true)
    }

    // ---- Certificate PDF ----------------------------------------------------
    //
    // Drawing is shared by the PDF and JPG exports via drawCertificate().

    private const val PAGE_W = 595   // A4 portrait @ 72dpi
    /**
     * PAGE_W and PAGE_H give portrait A4 in points. Landscape layouts (merit certificates,
     * landscape tables) swap them rather than defining new sizes.
     */
    private const val PAGE_H = 842

    /**
     * Draws the certificate body onto [c] (an A4-sized 595x842pt canvas). [photo] is the
     * student photo, if any.
     */
    fun drawCertificate(c: Canvas, d: CertificatePrint, photo: Bitmap?) {
        // The 56pt side margins leave a 483pt text column.
        val margin = 56f
        val contentW = PAGE_W - 2 * margin
        // On letterhead paper the title drops to 250 to clear the pre-printed header; otherwise it
        // sits at 176.
        val titleY = if (d.letterhead) 250f else 176f     // leave room for the letterhead

        val title = Paint().apply {
            textSize = 16f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER
            letterSpacing = 0.1f; color = Color.BLACK; isAntiAlias = true
        }
        // Centred on half the page width because the title Paint uses CENTER alignment.
        c.drawText(d.title.uppercase(), PAGE_W / 2f, titleY, title)

        val body = Paint().apply { textSize = 13f; color = Color.BLACK; isAntiAlias = true }
        // The line height of 19.5 is 1.5 times the 13pt body size.
        val lh = 19.5f
        // The body normally starts 48pt below the title baseline.
        var y = titleY + 48f

        // Student photo in a small bordered box at the top-right.
        if (photo != null) {
            // The photo box is 80×100, right-aligned to the margin (x 459 to 539), with its top
            // 30pt above the title baseline so it sits beside the title.
            val boxW = 80f; val boxH = 100f; val left = PAGE_W - margin - boxW; val top = titleY - 30f
            c.drawBitmap(photo, null, RectF(left, top, left + boxW, top + boxH), Paint(Paint.FILTER_BITMAP_FLAG))
            c.drawRect(RectF(left, top, left + boxW, top + boxH), Paint().apply {
                style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.BLACK
            })
            // The body is pushed below the photo when the photo reaches lower. For example, with
            // titleY 176 the box spans 146 to 246, so y becomes max(224, 272) = 272.
            y = max(y, top + boxH + 26f)
        }

        // lastBaseline records the last drawn body line so the footer follows the text. If nothing
        // is drawn, it stays at the starting y.
        var lastBaseline = y
        for (para in d.body.split("\n")) {
            // An empty or blank line in the body adds one full line of space. Splitting on "\n"
            // alone leaves any "\r" inside the paragraph text.
            if (para.isBlank()) { y += lh; continue }
            val lines = wrapToWidth(para, body, contentW)
            // Every wrapped line except the paragraph's last is justified, so closing lines keep
            // normal spacing.
            lines.forEachIndexed { i, line ->
                drawJustified(c, line, margin, y, contentW, body, justify = i < lines.lastIndex)
                // y advances after every drawn line, and lastBaseline follows it.
                lastBaseline = y; y += lh
            }
        }

        // Place/Date on the left; a signature line + "Principal" on the right.
        val foot = Paint().apply { textSize = 12f; color = Color.BLACK; isAntiAlias = true }
        // The footer starts five line heights (97.5pt) below the last body line, so its position
        // depends on how long the body is.
        val footerTop = lastBaseline + lh * 5f
        c.drawText("Place: ${d.place}", margin, footerTop, foot)
        // Date sits one line below Place, on the same baseline as the signature caption.
        c.drawText("Date: ${FlexibleDate.toDisplay(d.date)}", margin, footerTop + lh, foot)

        // The signature line is 150pt wide and right-aligned. "Principal" is centred under it, and
        // the line is drawn 15pt above that baseline.
        val sigW = 150f; val sigX = PAGE_W - margin - sigW; val sigY = footerTop + lh
        c.drawLine(sigX, sigY - 15f, sigX + sigW, sigY - 15f, Paint().apply { color = Color.GRAY })
        c.drawText("Principal", sigX + sigW / 2f, sigY, Paint(foot).apply { textAlign = Paint.Align.CENTER })
    }

    /** Draws [line] starting at x; if [justify] and it has 2+ words, stretches word gaps to fill [width]. */
    fun drawJustified(c: Canvas, line: String, x: Float, y: Float, width: Float, paint: Paint, justify: Boolean) {
        // Empty strings from repeated spaces are filtered out, so double spaces do not become
        // empty words.
        val words = line.split(" ").filter { it.isNotEmpty() }
        // Unjustified lines and single words are drawn unchanged, keeping their original spacing.
        if (!justify || words.size < 2) { c.drawText(line, x, y, paint); return }
        val wordsW = words.sumOf { paint.measureText(it).toDouble() }.toFloat()
        // The leftover width is shared evenly between word gaps. For example, with width 483,
        // words totalling 400 and 6 words, each of the 5 gaps is 16.6.
        val gap = (width - wordsW) / (words.size - 1)
        var cx = x
        // Each word is measured again to advance the pen, so the last word ends at about x +
        // width.
        for (w in words) { c.drawText(w, cx, y, paint); cx += paint.measureText(w) + gap }
    }

    /**
     * A single A4 page; the photo is loaded and cropped by certificatePhoto on each call.
     */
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
        // A scale of 2.5 over 72 dpi gives 180 dpi. The bitmap is 1487×2105 pixels (595 × 2.5 =
        // 1487.5, truncated).
        val scale = 2.5f                                  // 2.5x of 72dpi
        val w = (PAGE_W * scale).toInt(); val h = (PAGE_H * scale).toInt()
        // ARGB_8888 uses 4 bytes per pixel, about 12.5 MB for this size, so it is recycled as soon
        // as it is compressed.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The fill comes first because a new bitmap is transparent and JPEG has no alpha. The
        // scale lets drawCertificate keep working in point coordinates.
        val c = Canvas(bmp).apply { drawColor(Color.WHITE); scale(scale, scale) }
        drawCertificate(c, d, certificatePhoto(context, d.photoUri))
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The millisecond timestamp follows the same naming scheme as writeAndUri, in the same
        // exports folder.
        val out = File(dir, "certificate_${System.currentTimeMillis()}.jpg")
        // JPEG quality is 92 on the 0 to 100 scale.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        // After recycle the pixels are released, so the bitmap must not be used again. The Uri
        // below refers only to the written file.
        bmp.recycle()
        // The authority must match the FileProvider declared for the app, and the exports
        // directory must be among its shared paths.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    } catch (e: Exception) {
        null
    }

    /**
     * Lays out a multi-page A4 notice in this order: optional drawn letterhead, Ref and Date row,
     * underlined NOTICE title, To and Subject lines, wrapped body paragraphs, and a right-aligned
     * signature block. letterPad leaves the top blank for pre-printed paper and changes the file
     * name. Page breaks go through the local ensure, and pages after the first begin with a grey
     * continuation line.
     */
    fun staffNotice(
        context: Context, d: StaffNoticePrint, letterPad: Boolean
    ): Uri? = try {
        val doc = PdfDocument()
        val W = PAGE_W; val H = PAGE_H; val margin = 56f
        // The right text edge is at 539 and content must stay above y 782.
        val right = W - margin; val bottom = H - 60f
        val text = Paint().apply {
            textSize = 12.5f; color = Color.BLACK; isAntiAlias = true
        }
        val bold = Paint(text).apply { typeface = Typeface.DEFAULT_BOLD }
        val lineH = 19f
        // pageNo starts at 0 so the first startPage numbers its page 1.
        var pageNo = 0
        // page and c are lateinit and are assigned by startPage, which must run before any
        // drawing.
        lateinit var page: PdfDocument.Page
        lateinit var c: Canvas
        var y = 0f

        // Opens the next page; every page after the first starts with a "(continued)" line.
        fun startPage() {
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create()); c = page.canvas
            // The first page starts at 170 on a letter pad, leaving room for the printed header,
            // and at 70 otherwise; the drawn letterhead then resets y to 150.
            y = if (letterPad) 170f else 70f
            if (pageNo > 1) {
                // Continuation pages ignore letterPad and start at 70, with the grey line at 70
                // and content from 98.
                y = 70f
                // A blank reference number falls back to "Notice (continued)".
                c.drawText("${d.refNo.ifBlank { "Notice" }} (continued)", margin, y, Paint(text).apply { color = Color.GRAY; textSize = 10f })
                y += 28f
            }
        }

        // Moves on to a new page when `space` no longer fits above the bottom margin.
        fun ensure(space: Float) {
            // For example, y 770 with space 19 reaches 789 > 782, so the page is finished and the
            // line goes onto the next page.
            if (y + space <= bottom) return
            doc.finishPage(page)
            startPage()
        }

        startPage()

        // ── Letterhead (logo, college name, address and contact line) ──
        if (!letterPad) {
            // The logo is decoded on each call. A missing resource simply shifts the name and
            // address back to the page centre.
            val logo = runCatching {
                BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor)
            }.getOrNull()
            val ly = 40f
            if (logo != null) c.drawBitmap(logo, null,
                RectF(margin, ly, margin + 64f, ly + 64f), Paint(Paint.FILTER_BITMAP_FLAG))
            // With a logo, the text centre moves 30pt right (to 327.5) to balance the 64pt logo at
            // the left margin.
            val cx = W / 2f + (if (logo != null) 30f else 0f)
            c.drawText(d.collegeName.uppercase(), cx, ly + 22f, Paint().apply {
                textSize = 18f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER
                color = Color.rgb(20, 90, 40); isAntiAlias = true })
            c.drawText(d.collegeAddress, cx, ly + 40f, Paint().apply {
                textSize = 11f; textAlign = Paint.Align.CENTER; color = Color.DKGRAY; isAntiAlias = true })
            // Only phone and email values that are not blank are kept, joined by three spaces.
            // When both are blank, the contact line is skipped.
            val contact = listOfNotNull(d.collegePhone.takeIf { it.isNotBlank() }?.let { "Phone: $it" },
                d.collegeEmail.takeIf { it.isNotBlank() }?.let { "Email: $it" }).joinToString("   ")
            if (contact.isNotBlank())
                c.drawText(contact, cx, ly + 56f, Paint().apply {
                    textSize = 11f; textAlign = Paint.Align.CENTER; color = Color.DKGRAY; isAntiAlias = true })
            // A thick 2pt rule and a thin 0.6pt rule, 4pt apart, separate the letterhead from the
            // notice.
            c.drawLine(margin, ly + 72f, right, ly + 72f,
                Paint().apply { color = Color.rgb(20, 90, 40); strokeWidth = 2f })
            c.drawLine(margin, ly + 76f, right, ly + 76f,
                Paint().apply { color = Color.rgb(20, 90, 40); strokeWidth = 0.6f })
            // Content starts at 150, below the rules at 112 and 116.
            y = ly + 110f
        }

        // ── Reference / date row ──────────────────────────────────────────────
        c.drawText("Ref: ${d.refNo.ifBlank { "—" }}", margin, y, text)
        // The date is right-aligned by hand, measuring the text and starting it at right − width,
        // because the text Paint is left-aligned.
        val dateTxt = "Date: ${FlexibleDate.toDisplay(d.date)}"
        c.drawText(dateTxt, right - text.measureText(dateTxt), y, text)
        // The 40pt step leaves space between the Ref row and the title.
        y += 40f

        // ── Title ─────────────────────────────────────────────────────────────
        val title = "NOTICE"
        val tp = Paint().apply { textSize = 17f; typeface = Typeface.DEFAULT_BOLD; textAlign = Paint.Align.CENTER; letterSpacing = 0.15f; isAntiAlias = true }
        // NOTICE is centred with wide letter spacing, and its underline is centred to the same
        // measured width.
        c.drawText(title, W / 2f, y, tp)
        val tw = tp.measureText(title)
        // The underline sits 4pt below the baseline and spans exactly the measured title width.
        c.drawLine(W / 2f - tw / 2, y + 4f, W / 2f + tw / 2, y + 4f, Paint().apply { strokeWidth = 1.2f })
        y += 36f

        // ── To / Subject ──────────────────────────────────────────────────────
        if (d.audience.isNotBlank()) {
            // The To label is drawn in bold at the margin and the audience text starts 30pt to its
            // right; the wrapped width is reduced by the same 30pt.
            c.drawText("To: ", margin, y, bold)
            val wrapped = wrapToWidth(d.audience.trim(), text, right - margin - 30f)
            // Audience lines advance y without calling ensure, so this block is placed on the
            // current page.
            wrapped.forEach { s -> c.drawText(s, margin + 30f, y, text); y += lineH }
            // The extra 6pt separates the audience block from the subject.
            y += 6f
        }
        // "Subject:" is wrapped together with the subject text, so continuation lines start at the
        // margin. ensure runs before each line.
        wrapToWidth("Subject: ${d.subject.trim()}", bold, right - margin).forEach {
            ensure(lineH); c.drawText(it, margin, y, bold); y += lineH
        }
        // The 12pt gap separates the subject from the body.
        y += 12f

        // ── Body ──────────────────────────────────────────────────────────────
        d.body.trim().split("\n").forEach { para ->
            if (para.isBlank()) { y += lineH * 0.6f } else {
                // Each paragraph is trimmed and wrapped to the full 483pt width. ensure runs per
                // line, so long bodies spill onto continuation pages one line at a time.
                wrapToWidth(para.trim(), text, right - margin).forEach { line ->
                    ensure(lineH); c.drawText(line, margin, y, text); y += lineH
                }
                // A 4pt gap follows each paragraph; a blank paragraph instead adds 0.6 of a line
                // (11.4pt).
                y += 4f
            }
        }

        // ── Signature block (right aligned) ───────────────────────────────────
        ensure(110f); y += 60f
        // Right-aligned copies of the body Paints let the signature lines be drawn at x = right
        // without measuring.
        val rp = Paint(text).apply { textAlign = Paint.Align.RIGHT }
        val rpBold = Paint(bold).apply { textAlign = Paint.Align.RIGHT }
        // With a signer name, the name is bold and the title below it is regular.
        if (d.signerName.isNotBlank()) { c.drawText(d.signerName.trim(), right, y, rpBold); y += lineH }
        // A blank title falls back to "Principal", and it becomes the bold line when there is no
        // signer name.
        c.drawText(d.signerTitle.trim().ifBlank { "Principal" }, right, y, if (d.signerName.isBlank()) rpBold else rp); y += lineH
        // The college name closes the block in smaller grey text, 19pt below the title line.
        c.drawText(d.collegeName, right, y, Paint(rp).apply { textSize = 11f; color = Color.DKGRAY })

        doc.finishPage(page)
        // Pre-printed-paper and plain versions get different file names.
        writeAndUri(context, doc, if (letterPad) "staff_notice_letterpad" else "staff_notice")
    } catch (e: Exception) { null }

    /**
     * Ref-holder counterpart of staffNotice's ensure: when y plus space passes bottom, it finishes
     * the page held in page and opens the next through staffNoticeStartPage, which updates y,
     * page, pageNo and c in place. An unset page element raises
     * UninitializedPropertyAccessException.
     */
    fun staffNoticeEnsure(y: Ref.FloatRef, bottom: Float, doc: PdfDocument,
        page: Ref.ObjectRef<PdfDocument.Page>, pageNo: Ref.IntRef, c: Ref.ObjectRef<Canvas>,
        letterPad: Boolean, d: StaffNoticePrint, margin: Float, text: Paint, space: Float) {
        if (y.element + space > bottom) {
            doc.finishPage(page.element ?: throw UninitializedPropertyAccessException("page"))
            staffNoticeStartPage(pageNo, page, doc, c, y, letterPad, d, margin, text)
        }
    }

    /**
     * Opens the next notice page, as staffNotice's own startPage does: the first page starts at
     * 70 (170 under a letter pad), later pages at 70 with a "(continued)" line.
     */
    fun staffNoticeStartPage(pageNo: Ref.IntRef, page: Ref.ObjectRef<PdfDocument.Page>, doc: PdfDocument,
        c: Ref.ObjectRef<Canvas>, y: Ref.FloatRef, letterPad: Boolean, d: StaffNoticePrint, margin: Float, text: Paint) {
        // pageNo is bumped before the page is built, so a holder starting at 0 produces page 1.
        pageNo.element++
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo.element).create())
        c.element = page.element.canvas
        // The 170 start applies only to page 1 with a letter pad; every other page starts at 70.
        y.element = if (letterPad && pageNo.element == 1) 170f else 70f
        if (pageNo.element > 1) {
            // The continuation line moves the first content baseline to 98 (70 + 28).
            c.element.drawText("${d.refNo.ifBlank { "Notice" }} (continued)", margin, y.element, Paint(text).apply { color = Color.GRAY; textSize = 10f })
            y.element += 28f
        }
    }

    /** Truncate text to fit maxWidth px (appends …). */
    fun fitText(text: String, paint: Paint, maxWidth: Float): String {
        // Text that fits is returned unchanged, so short strings never gain an ellipsis.
        if (paint.measureText(text) <= maxWidth) return text
        var t = text
        // Characters are removed one at a time from the end, measuring with the ellipsis attached,
        // until it fits. For example, if only "ABC…" fits, "ABCDEFG" becomes "ABC…". Cost grows
        // with length times measurements.
        while (t.isNotEmpty() && paint.measureText("$t\u2026") > maxWidth) t = t.dropLast(1)
        // If not even one character plus an ellipsis fits, the first character is returned without
        // an ellipsis, which can still be wider than maxWidth.
        return if (t.isEmpty()) text.take(1) else "$t\u2026"
    }

    // ---- Student report card -------------------------------------------------
    fun report(context: Context, d: ReportData, letterhead: Boolean): Uri? {
        // Lays out a student report in this order: college header or letterhead gap, heading
        // banner, photo at the top right, sections of label/value pairs in columns, then grid
        // tables and a signature footer. Body spacing and text sizes are scaled by one factor
        // between 0.55 and 1 chosen to fit the first page; anything beyond that continues on new
        // pages through needSpace.
        return try {
            val doc = PdfDocument()
            // The bottom limit is 842 − 68 = 774.
            val PW = PAGE_W; val PH = PAGE_H; val margin = 48f; val bottom = (PH - 68).toFloat()
            // page and c are vars because needSpace replaces them when it opens a new page.
            var page = doc.startPage(PdfDocument.PageInfo.Builder(PW, PH, 1).create())
            var c = page.canvas
            var pageNo = 1
            var y = 0f

            // NAVY holds a dark green used for the accent text, rules, tab markers and table
            // header band; GOLD holds a pale green used as the banner fill.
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

            // A new page gets the 20pt-inset frame (except on letterhead) and content restarts at
            // y 56. The college header, banner and table headers are not repeated.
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
            // Returns the x centre of column i, used with CENTER-aligned cell Paints.
            fun colCenter(i: Int, colW: Float) = margin + colW * i + colW / 2f

            // The page frame sits 20pt inside each edge of the first page; letterhead pages go
            // without it.
            if (!letterhead) {
                val m = 20f
                c.drawRect(RectF(m, m, (PW - m), (PH - m)), pageBorder)
            }

            if (letterhead) {
                // On letterhead, content starts at 150, below the pre-printed header.
                y = 150f
            } else {
                c.drawText(d.collegeName.uppercase(), PW / 2f, 80f, titleP)
                c.drawText(d.collegeAddress, PW / 2f, 98f, subP)
                c.drawLine(margin, 110f, (PW - margin), 110f, accentPaint)
                c.drawLine(margin, 113f, (PW - margin), 113f, linePaint)
                // Without letterhead, the name (80), address (98) and double rule (110 and 113)
                // come before the content at 134.
                y = 134f
            }

            // Heading banner
            val bannerH = 22f
            // The 22pt banner has 4pt rounded corners, and its heading baseline is 7pt above the
            // banner bottom.
            c.drawRoundRect(RectF(margin, y, (PW - margin), y + bannerH), 4f, 4f, fillPaint)
            c.drawText(d.heading.uppercase(), PW / 2f, y + bannerH - 7f, headP)
            y += bannerH + 10f

            // Photo (top-right)
            val photoW = 92f; val photoH = 116f
            // The 92×116 photo box is right-aligned to the margin and starts at the current y.
            val pL = (PW - margin - photoW); val pT = y; val pR = (PW - margin); val pB = y + photoH
            c.drawRoundRect(RectF(pL, pT, pR, pB), 3f, 3f, photoBorder)
            // The loaded photo is stretched into the box inset by 2pt without cropping, so its
            // aspect follows the box.
            loadBitmap(context, d.photoUri)?.let { bmp ->
                val dst = RectF(pL + 2f, pT + 2f, pR - 2f, pB - 2f)
                c.drawBitmap(bmp, null, dst, Paint().apply { isFilterBitmap = true })
            }

            // The body starts 10pt below the photo box, so sections never sit beside the photo.
            y = pB + 10f

            // ---- Body layout metrics (auto-fit to one page) ----
            fun measureBody(): Float {
                // measureBody estimates the body's height at scale 1.
                var h = 0f
                for (sec in d.sections) {
                    // For each section: 15 title space plus 5 and 11 gaps around the rule.
                    h += 15f + 5f + 11f
                    // Plus ceil(rows / columns) × 15. For example, 7 rows in 2 columns makes 4
                    // lines, giving 31 + 60 + 10 = 101 with the trailing gap.
                    h += ((sec.rows.size + sec.columns.coerceAtLeast(1) - 1) / sec.columns.coerceAtLeast(1)) * 15f
                    h += 10f
                }
                // For each table: title and gap 20, header 18, 18 per row, and 10 after. For
                // example, 5 rows give 138.
                for (t in d.tables) h += 10f + 10f + 18f + t.rows.size * 18f + 10f
                return h
            }
            // The space available runs from the current y to 40pt above the bottom limit. For
            // example, without letterhead y is 292, so availH = 774 − 40 − 292 = 442.
            val availH = bottom - 40f - y
            val need = measureBody()
            // For example, need 600 gives 442/600 ≈ 0.74. Need 1200 would give 0.37, which is held
            // at 0.55, and the overflow goes onto further pages. An empty body keeps scale 1.
            val scale = if (need > 0f) (availH / need).coerceIn(0.55f, 1f) else 1f
            val secRowH = 15f * scale
            val secTitleGap = 5f * scale
            val secRuleGap = 11f * scale
            val secAfterGap = 10f * scale
            val tblTitleGap = 10f * scale
            val tblAfterGap = 10f * scale
            val tblRowH = 18f * scale
            // The label, value, section and cell Paints shrink with the spacing; the college
            // header, banner and signature Paints keep their sizes.
            lbl.textSize = 10f * scale
            valP.textSize = 10f * scale
            secP.textSize = 11.5f * scale
            cellP.textSize = 8.3f * scale
            cellHeadP.textSize = 8.3f * scale

            // Sections — label/value pairs laid out in sec.columns columns
            for (sec in d.sections) {
                // Reserving 23 × scale keeps a section title from being stranded at the bottom of
                // a page.
                needSpace((23f * scale))
                // A 3.5pt-wide tab marker in the accent colour sits left of the title, spanning
                // from 9 above to 3 below its baseline (both scaled).
                c.drawRect(RectF(margin, y - 9f * scale, margin + 3.5f, y + 3f * scale), tabPaint)
                c.drawText(sec.title, margin + 8f, y, secP)
                y += secTitleGap
                c.drawLine(margin, y, (PW - margin), y, linePaint); y += secRuleGap
                // A columns value below 1 is treated as 1.
                val cols = sec.columns.coerceAtLeast(1)
                // For example, with 2 columns each column is (595 − 96) / 2 = 249.5pt wide.
                val colW = (PW - 2 * margin) / cols
                // The default value offset is 150, 100 or 75 × scale for 1, 2 or 3+ columns.
                val base = when (cols) { 1 -> 150f; 2 -> 100f; else -> 75f } * scale
                val valGap = 4f
                // Pairs are grouped row by row, so with 2 columns pairs 1 and 2 share the first
                // line; the last line may be partly filled.
                val rows = sec.rows.chunked(cols)
                for (row in rows) {
                    needSpace(secRowH)
                    row.forEachIndexed { i, (k, v) ->
                        val x = margin + colW * i
                        c.drawText(k, x, y, lbl)
                        // A label wider than the default offset pushes its value right to label
                        // width + 6, so the two never overlap.
                        val valueOffset = kotlin.math.max(base, lbl.measureText(k) + 6f)
                        val valX = x + valueOffset
                        // For example, a 2-column label 60pt wide keeps the offset at 100 (at
                        // scale 1), leaving 249.5 − 100 − 4 = 145.5 for the value.
                        val maxW = (colW - valueOffset - valGap)
                        // A blank value prints as "-", and long values are truncated with an
                        // ellipsis.
                        c.drawText(fitText(v.ifBlank { "-" }, valP, maxW), valX, y, valP)
                    }
                    // Each grid line of pairs uses one scaled row height.
                    y += secRowH
                }
                y += secAfterGap
            }

            // Tables
            for (t in d.tables) {
                // Reserves 40 × scale so the table title, header band and first row start on the
                // same page.
                needSpace((40f * scale))
                c.drawRect(RectF(margin, y - 9f * scale, margin + 3.5f, y + 3f * scale), tabPaint)
                c.drawText(t.title, margin + 8f, y, secP)
                y += tblTitleGap
                // Columns share the content width equally. Cells are placed by index, so a row
                // with more cells than columns draws past the right margin.
                val colW = (PW - 2 * margin) / t.columns.size
                val pad = 5f
                // Cell text gets 5pt padding on each side before truncation.
                val maxW = colW - 2f * pad
                // header band
                c.drawRect(RectF(margin, y, (PW - margin), y + tblRowH), headFill)
                // Header titles are white, centred in their columns, with the baseline 6 × scale
                // above the band bottom.
                t.columns.forEachIndexed { i, col -> c.drawText(fitText(col, cellHeadP, maxW), colCenter(i, colW), y + tblRowH - 6f * scale, cellHeadP) }
                y += tblRowH
                for (row in t.rows) {
                    // needSpace runs before each data row; a row that moves to a new page gets no
                    // repeated header band.
                    needSpace(tblRowH)
                    row.forEachIndexed { i, v ->
                        val x = margin + colW * i
                        // Each cell is outlined separately, giving the grid lines.
                        c.drawRect(RectF(x, y, x + colW, y + tblRowH), Paint().apply { style = Paint.Style.STROKE; color = LINE })
                        c.drawText(fitText(v, cellP, maxW), colCenter(i, colW), y + tblRowH - 6f * scale, cellP)
                    }
                    y += tblRowH
                }
                y += tblAfterGap
            }

            // Signature + footer
            needSpace(56f)
            // The footer is pushed down to 740 (34 above the limit) unless the content already
            // reaches lower, so it usually sits near the page bottom.
            val sigY = maxOf(y, (bottom - 34f))
            c.drawLine(margin, sigY - 14f, (PW - margin), sigY - 14f, linePaint)
            // The generated date comes from FlexibleDate.todayDisplay at drawing time.
            c.drawText("Generated: ${FlexibleDate.todayDisplay()}", margin.toFloat(), sigY + 4f, lbl)
            // The 140pt signature line is right-aligned, and "Principal" is centred at its
            // midpoint (70pt in).
            c.drawLine(PW - margin - 140f, sigY, (PW - margin), sigY, accentPaint)
            c.drawText("Principal", PW - margin - 70f, sigY + 16f, signP)

            // Only the last page is finished here; earlier pages were finished by needSpace.
            doc.finishPage(page)
            writeAndUri(context, doc, "student_report")
        } catch (e: Exception) { null }
    }

    /**
     * Ref-holder counterpart of report's needSpace: when y plus h passes bottom, the current page
     * is finished and reportStartPage opens the next one, updating the holders in place.
     * page.element must hold a PdfDocument.Page, or the cast fails.
     */
    fun reportNeed(y: Ref.FloatRef, bottom: Float, doc: PdfDocument, page: Ref.ObjectRef<*>, pageNo: Ref.IntRef,
                   c: Ref.ObjectRef<*>, margin: Float, letterhead: Boolean, frameBorder: Paint, h: Float) {
        if (y.element + h > bottom) {
            doc.finishPage(page.element as PdfDocument.Page); reportStartPage(page, doc, pageNo, c, y, margin, letterhead, frameBorder)
        }
    }

    /**
     * Opens the next report page as report's own needSpace does: the page frame unless on
     * letterhead, and drawing restarts at margin + 8. [page] and [c] receive the new page and
     * its canvas.
     */
    @Suppress("UNCHECKED_CAST")
    fun reportStartPage(page: Ref.ObjectRef<*>, doc: PdfDocument, pageNo: Ref.IntRef, c: Ref.ObjectRef<*>, y: Ref.FloatRef,
                        margin: Float, letterhead: Boolean, frameBorder: Paint) {
        pageNo.element++
        val p = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo.element).create())
        (page as Ref.ObjectRef<PdfDocument.Page>).element = p
        (c as Ref.ObjectRef<Canvas>).element = p.canvas
        // The frame is inset 20pt from every A4 edge (595 − 20 = 575, 842 − 20 = 822), matching
        // the first-page frame drawn by report.
        if (!letterhead) p.canvas.drawRect(RectF(20f, 20f, 575f, 822f), frameBorder)
        // Content restarts at margin + 8, so with report's 48pt margin this is 56.
        y.element = margin + 8f
    }

    /** Approximate height of the report body (sections and tables). */
    fun reportMeasureBody(d: ReportData): Float {
        // This uses smaller fixed allowances than report's inline measureBody: 26 instead of 41
        // per section, and 20 instead of 38 per table besides rows.
        var h = 0f
        for (sec in d.sections) {
            val cols = sec.columns.coerceAtLeast(1)
            // Integer ceiling division. For example, 5 rows in 2 columns makes 3 lines, so that
            // section counts 3 × 15 + 26 = 71.
            val rows = (sec.rows.size + cols - 1) / cols
            h += rows * 15f + 26f
        }
        // The header counts as one extra 18pt row. For example, 4 data rows give 5 × 18 + 20 =
        // 110.
        for (t in d.tables) h += (t.rows.size + 1) * 18f + 20f   // header + data rows
        return h
    }

    /**
     * Same formula as report's colCenter, taking the margin explicitly.
     */
    fun reportColCenter(margin: Float, colW: Float, i: Int): Float = margin + i * colW + colW / 2f

    // ---------------------------------------------------------------- Mark sheet
    fun markSheet(context: Context, d: MarkSheetData, letterhead: Boolean): Uri? {
        // A single-page mark sheet at fixed positions; nothing here adds a page, so the footer
        // positions are independent of the subject count.
        try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, 1).create())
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

            // On letterhead the heading sits at 160. Otherwise the name (88) and address (106) are
            // drawn and the heading sits at 140.
            y = if (letterhead) 160f else { c.drawText(d.collegeName.uppercase(), A4_W / 2f, 88f, h1); c.drawText(d.collegeAddress, A4_W / 2f, 106f, h2); 140f }
            c.drawText("MARK SHEET", A4_W / 2f, y, heading); y += 30f
            // photo box
            val pB = RectF(A4_W - MARGIN_V - 92f, y - 6f, A4_W - MARGIN_V, y - 6f + 116f)
            c.drawRect(pB, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
            loadBitmap(context, d.photoUri)?.let { c.drawBitmap(it, null, pB, Paint().apply { isFilterBitmap = true }) }

            // kv draws a label at the margin and its value 90pt to the right, stepping 18pt. A
            // blank value prints as "-".
            fun kv(l: String, v: String) { c.drawText(l, MARGIN_V, y, label); c.drawText(v.ifBlank { "-" }, MARGIN_V + 90, y, value); y += 18f }
            kv("Exam", d.examName); kv("Name", d.studentName); kv("Roll No", d.rollNo); kv("Adm No", d.admNo)
            // The class row appears only when classStream is not blank, so later rows move up by
            // 18pt when it is empty.
            if (d.classStream.isNotBlank()) kv("Class", d.classStream)
            y += 8f
            // Columns: Subject at x 52, Marks at 312, Out of at 402.
            c.drawText("Subject", MARGIN_V, y, cellB); c.drawText("Marks", MARGIN_V + 260, y, cellB); c.drawText("Out of", MARGIN_V + 350, y, cellB); y += 4f
            c.drawLine(MARGIN_V, y, A4_W - MARGIN_V, y, rule); y += 16f
            // Destructuring a List<String> into three values needs at least three entries per
            // subject. A shorter list throws, and the catch returns null for the whole sheet.
            for ((n, mk, mx) in d.subjects) {
                // Subject names are cut to 38 characters so they stay left of the Marks column.
                c.drawText(n.take(38), MARGIN_V, y, cell); c.drawText(mk, MARGIN_V + 260, y, cell); c.drawText(mx, MARGIN_V + 350, y, cell); y += 16f
            }
            c.drawLine(MARGIN_V, y, A4_W - MARGIN_V, y, rule); y += 18f
            // Total and out-of are printed as given, joined with " / ".
            c.drawText("TOTAL", MARGIN_V, y, cellB); c.drawText("${d.total} / ${d.outOf}", MARGIN_V + 260, y, cellB); y += 18f
            c.drawText("PERCENTAGE", MARGIN_V, y, cellB); c.drawText(d.percent, MARGIN_V + 260, y, cellB); y += 18f
            c.drawText("RESULT", MARGIN_V, y, cellB); c.drawText(d.result, MARGIN_V + 260, y, cellB)
            // footer signatures
            val foot = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            c.drawText("Class Teacher", MARGIN_V, A4_H - 90f, foot)
            c.drawText("Principal", A4_W - MARGIN_V - 60f, A4_H - 90f, foot)
            c.drawLine(MARGIN_V, A4_H - 104f, MARGIN_V + 120f, A4_H - 104f, rule)
            c.drawLine(A4_W - MARGIN_V - 130f, A4_H - 104f, A4_W - MARGIN_V, A4_H - 104f, rule)

            doc.finishPage(page)
            return writeAndUri(context, doc, "mark_sheet")
        } catch (e: Exception) { return null }
    }

    /**
     * The left and right margin used throughout markSheet.
     */
    private const val MARGIN_V = 52f

    // ---------------------------------------------------------------- Admit cards (2 per A4)
    fun admitCards(context: Context, batch: AdmitCardBatch): Uri? {
        return try {
            val doc = PdfDocument()
            // The logo is decoded once and shared by every card header; a failed decode leaves the
            // header text-only.
            val logo = runCatching { android.graphics.BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val margin = 24f
            val cardW = A4_W - margin * 2
            // Each card slot is (842 − 48 − 20) / 2 = 387pt tall, with a 20pt gap between the two.
            val slotH = (A4_H - margin * 2 - 20f) / 2f   // two cards + gap
            // Cards are paired per page. An odd count leaves the last page with only the top card.
            batch.cards.chunked(2).forEachIndexed { pageIdx, two ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, pageIdx + 1).create())
                val c = page.canvas
                two.forEachIndexed { i, card ->
                    val top = margin + i * (slotH + 20f)
                    drawAdmitCard(context, c, card, batch, logo, margin, top, cardW, slotH)
                }
                doc.finishPage(page)
            }
            // The file base is fixed, so every admit-card export is named
            // admit_cards_<millis>.pdf.
            writeAndUri(context, doc, "admit_cards")
        } catch (e: Exception) { null }
    }

    /**
     * Draws one admit card inside the rectangle (x, y, w, h): frame, header from drawHeader, ruled
     * title, student details beside a photo box, a 3×2 subject/date grid, and two signature lines
     * pinned to the card bottom. Positions inside run top-down from a local top and ry, except the
     * signatures, which are measured from the card bottom.
     */
    fun drawAdmitCard(
        context: Context, c: Canvas, d: AdmitCard, b: AdmitCardBatch, logo: Bitmap?,
        x: Float, y: Float, w: Float, h: Float
    ) {
        val border = Paint().apply {
            style = Paint.Style.STROKE; strokeWidth = 1.5f; color = Color.DKGRAY
        }
        c.drawRect(RectF(x, y, x + w, y + h), border)

        var top = y + 12f
        // Header — college name/logo centre, address below
        val bottom = drawHeader(c, logo, x + 14f, top, w - 28f, b.collegeName, b.collegeAddress, logoSize = 40f, nameSize = 12f, addrSize = 8.5f)
        // drawHeader returns the y below the taller of the logo and the text, so the rule follows
        // the header whatever its wrapped height.
        top = bottom + 4f
        // Rule under header
        c.drawLine(x + 10f, top, x + w - 10f, top, border)

        // Title bar
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Bold, centred, with a little letter spacing; the baseline is 16pt below the rule.
            textSize = 11f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = 0.08f; textAlign = Paint.Align.CENTER
        }
        // A blank exam name leaves just "ADMIT CARD" with no dash.
        val titleStr = listOf("ADMIT CARD", b.examName).filter { it.isNotBlank() }.joinToString("  —  ")
        c.drawText(titleStr, x + w / 2, top + 16f, title)
        // The 26pt step puts the details and photo below the title.
        top += 26f

        // Main row: photo (right) + student details (left)
        val photoW = 88f; val photoH = 108f
        // The 88×108 photo box is right-aligned 16pt inside the card edge.
        val photoX = x + w - photoW - 16f; val photoY = top
        val photoRect = RectF(photoX, photoY, photoX + photoW, photoY + photoH)
        c.drawRect(photoRect, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
        // let returns drawBitmap's Unit, which is not null, so the run block is reached only when
        // no bitmap loaded.
        loadBitmap(context, d.photoUri)?.let { bmp ->
            c.drawBitmap(bmp, null, photoRect, Paint(Paint.FILTER_BITMAP_FLAG))
        } ?: run {
            val ph = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY; textAlign = Paint.Align.CENTER }
            // The placeholder word is centred in the empty box.
            c.drawText("Photo", photoRect.centerX(), photoRect.centerY(), ph)
        }

        // Details column
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY }
        val value = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        // The first label baseline is 10pt below the title area.
        var ry = top + 10f
        // Each entry takes 30pt: label, then 12 down to its value, then 18 more.
        fun row(l: String, v: String) {
            c.drawText(l, x + 16f, ry, label); ry += 12f
            c.drawText(if (v.isBlank()) "-" else v, x + 16f, ry, value); ry += 18f
        }
        row("Student's Name", d.studentName)
        row("Father's Name", d.fatherName)
        row("Mother's Name", d.motherName)
        // Gender | DOB side by side
        val halfW = (w - photoW - 40f) / 2f
        c.drawText("Gender", x + 16f, ry, label); c.drawText("Date of Birth", x + 16f + halfW, ry, label); ry += 12f
        c.drawText(d.gender.ifBlank { "-" }, x + 16f, ry, value)
        val dobStr = FlexibleDate.toDisplay(d.dob)
        // A blank formatted date prints as "-".
        c.drawText(if (dobStr.isBlank()) "-" else dobStr, x + 16f + halfW, ry, value); ry += 18f

        // Subjects row (under photo) — grid of subject + date
        val subTop = maxOf(ry + 6f, top + photoH + 14f)
        // The grid is fixed at six cells. Subjects beyond the sixth are not drawn, and unused
        // cells are still outlined empty.
        val cols = 3; val rows = 2
        val gx = x + 16f; val gy = subTop; val gw = w - 32f
        // Cells are a third of the inner width and 34pt tall; each outline is inset 4pt right and
        // bottom for spacing.
        val cellW = gw / cols; val cellH = 34f
        val cellP = Paint().apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
        val subP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        val dtP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.DKGRAY }
        c.drawText("SUBJECTS & DATES", gx, gy - 4f, label.apply { textSize = 8f; color = Color.GRAY })
        for (i in 0 until cols * rows) {
            val cx = gx + (i % cols) * cellW
            val cy = gy + (i / cols) * cellH
            // Cells fill left to right, then the second row: cell 4 is column 1 of row 1.
            c.drawRect(RectF(cx, cy, cx + cellW - 4f, cy + cellH - 4f), cellP)
            d.subjects.getOrNull(i)?.let { (sub, dt) ->
                c.drawText(sub.take(20), cx + 5f, cy + 13f, subP)
                // Subject names are cut to 20 characters. A blank date prints "date: —", and any
                // other date goes through FlexibleDate.toDisplay.
                c.drawText(if (dt.isBlank()) "date: —" else FlexibleDate.toDisplay(dt), cx + 5f, cy + 26f, dtP)
            }
        }

        // Signatures
        val sigY = y + h - 14f
        val sigP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9f; color = Color.BLACK }
        c.drawLine(x + 20f, sigY - 12f, x + 150f, sigY - 12f, border)
        c.drawText("Student's Signature", x + 30f, sigY, sigP)
        c.drawLine(x + w - 170f, sigY - 12f, x + w - 20f, sigY - 12f, border)
        c.drawText("Principal's Signature", x + w - 158f, sigY, sigP)
    }

    /**
     * Draws one progress-report card inside (x, y, w, h): frame, header from drawHeader, title,
     * name and roll beside a photo box, up to eight subject rows with marks and out-of, then the
     * total, percentage, division, result and optional rank, and signature lines measured from the
     * card bottom.
     */
    fun drawReportCard(
        context: Context, c: Canvas, d: ReportCard, b: ReportCardBatch, logo: Bitmap?,
        x: Float, y: Float, w: Float, h: Float
    ) {
        val border = Paint().apply {
            style = Paint.Style.STROKE; strokeWidth = 1.5f; color = Color.DKGRAY
        }
        c.drawRect(RectF(x, y, x + w, y + h), border)

        var top = y + 12f
        // The header has the same dimensions as the admit card's (40pt logo, 12pt name), so both
        // card types line up.
        val bottom = drawHeader(c, logo, x + 14f, top, w - 28f, b.collegeName, b.collegeAddress, logoSize = 40f, nameSize = 12f, addrSize = 8.5f)
        top = bottom + 4f
        c.drawLine(x + 10f, top, x + w - 10f, top, border)

        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = 0.06f; textAlign = Paint.Align.CENTER
        }
        // Blank exam or group labels are dropped before joining with bullets.
        val titleStr = listOf("PROGRESS REPORT", b.examName, b.groupLabel).filter { it.isNotBlank() }.joinToString("  •  ")
        c.drawText(titleStr, x + w / 2, top + 16f, title)
        // A 30pt step leaves room under the title for the student info.
        top += 30f

        // Student info row: name/roll on left, photo box on right
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY }
        val value = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        c.drawText("Name", x + 16f, top, label)
        c.drawText(d.name.ifBlank { "-" }, x + 16f, top + 12f, value)
        // The roll and class share one smaller grey line; a blank roll prints "-".
        c.drawText("Roll ${d.rollNo.ifBlank { "-" }}   •   ${d.className}", x + 16f, top + 28f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9f; color = Color.DKGRAY })
        val photoW = 76f; val photoH = 88f
        // The 76×88 photo box starts 4pt above the Name label; the photo is stretched to it.
        val photoX = x + w - photoW - 16f; val photoY = top - 4f
        val photoRect = RectF(photoX, photoY, photoX + photoW, photoY + photoH)
        c.drawRect(photoRect, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
        loadBitmap(context, d.photoUri)?.let { bmp -> c.drawBitmap(bmp, null, photoRect, Paint(Paint.FILTER_BITMAP_FLAG)) }
        // The 46pt step moves below the info lines but not fully past the photo, whose bottom is
        // at top + 84.
        top += 46f

        // Subject table
        val cSub = x + 16f; val cMarks = x + w - 200f; val cMax = x + w - 130f
        val headP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        val cellP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9f; color = Color.BLACK }
        val thinP = Paint().apply { color = Color.LTGRAY; strokeWidth = 1f }
        c.drawText("SUBJECT", cSub, top, headP)
        c.drawText("MARKS", cMarks, top, headP)
        c.drawText("OUT OF", cMax, top, headP)
        top += 6f
        c.drawLine(x + 14f, top, x + w - 14f, top, Paint().apply { color = Color.DKGRAY; strokeWidth = 1.2f })
        top += 14f
        // At most eight subjects are printed. Each list needs three entries for destructuring;
        // shorter lists throw and the whole batch returns null.
        for ((sub, mk, mx) in d.subjects.take(8)) {
            c.drawText(sub.take(28), cSub, top, cellP)
            c.drawText(mk, cMarks, top, cellP)
            c.drawText(mx, cMax, top, cellP)
            // Each row is 19pt: the text, a thin rule 6pt below it, then 13 more.
            top += 6f
            c.drawLine(x + 14f, top, x + w - 14f, top, thinP)
            top += 13f
        }
        top += 4f
        // Totals
        val totP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        c.drawText("TOTAL", cSub, top, totP); c.drawText("${d.total} / ${d.outOf}", cMarks, top, totP)
        top += 15f
        // percent is printed with a "%" appended, so it must arrive without one.
        c.drawText("PERCENTAGE", cSub, top, totP); c.drawText("${d.percent}%", cMarks, top, totP)
        top += 15f
        c.drawText("DIVISION", cSub, top, totP); c.drawText(d.division, cMarks, top, totP)
        top += 15f
        c.drawText("RESULT", cSub, top, totP); c.drawText(d.result, cMarks, top, totP)
        top += 15f
        // Rank is printed only when above zero, as "rank of classSize".
        if (d.rank > 0) { c.drawText("RANK", cSub, top, totP); c.drawText("${d.rank} of ${d.classSize}", cMarks, top, totP) }

        // Signatures
        val sigY = y + h - 14f
        // The signature captions sit 14pt above the card bottom, like the admit card's.
        val sigP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; color = Color.BLACK }
        c.drawLine(x + 20f, sigY - 12f, x + 140f, sigY - 12f, border)
        c.drawText("Class Teacher", x + 44f, sigY, sigP)
        c.drawLine(x + w - 160f, sigY - 12f, x + w - 20f, sigY - 12f, border)
        c.drawText("Principal", x + w - 100f, sigY, sigP)
    }

    /** Time table as a single A4 portrait page. */
    fun timeTable(context: Context, d: TimeTableData): Uri? {
        // A single page. Rows that reach past the signature area are dropped rather than
        // continued.
        return try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, 1).create())
            val c = page.canvas
            val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val m = 44f
            // The header uses a 58pt logo, 18pt name and 12pt address; the returned y is below the
            // taller of the logo and the text.
            var y = drawHeader(c, logo, m, 26f, A4_W - 2 * m, d.collegeName, d.collegeAddress, 58f, 18f, 12f)
            y += 14f
            c.drawLine(m, y, A4_W - m, y, Paint().apply { color = Color.GRAY; strokeWidth = 1.4f })

            val title = Paint().apply { textSize = 16f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = .12f; textAlign = Paint.Align.CENTER; isAntiAlias = true }
            c.drawText(d.title.uppercase(), A4_W / 2f, y + 30f, title)
            val sub = Paint().apply { textSize = 12f; textAlign = Paint.Align.CENTER; color = Color.BLACK; isAntiAlias = true }
            // Exam name and scope are joined with a spaced dash, and blank parts are dropped.
            c.drawText(listOf(d.examName, d.scopeLabel).filter { it.isNotBlank() }.joinToString("   —   "),
                A4_W / 2f, y + 48f, sub)
            // The 82pt step clears the rule, the title at +30 and the subtitle at +48.
            y += 82f

            // Column layout: date | day | subject
            val c1 = m; val c2 = m + 150f; val c3 = m + 300f; val right = A4_W - m
            val header = Paint().apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val cell = Paint().apply { textSize = 12f; color = Color.BLACK; isAntiAlias = true }
            val rule = Paint().apply { color = Color.LTGRAY; strokeWidth = 1f }
            // Columns: DATE at the margin, DAY 150pt in, SUBJECT 300pt in.
            c.drawText("DATE", c1, y, header); c.drawText("DAY", c2, y, header); c.drawText("SUBJECT", c3, y, header)
            y += 8f; c.drawLine(m, y, right, y, Paint().apply { color = Color.DKGRAY; strokeWidth = 1.4f })
            // The first data baseline is 22pt below the thick header rule.
            y += 22f
            for (r in d.rows) {
                // Rows that no longer fit above the signature area are left out
                if (y >= 722f) break
                // Blank formatted dates and weekdays print as an em dash; subjects are cut to 40
                // characters.
                c.drawText(FlexibleDate.toDisplay(r.date).ifBlank { "—" }, c1, y, cell)
                c.drawText(r.weekday.ifBlank { "—" }, c2, y, cell)
                c.drawText(r.subject.take(40), c3, y, cell)
                // Each row takes 30pt: 10 to its rule, then 20 to the next baseline.
                y += 10f; c.drawLine(m, y, right, y, rule); y += 20f
            }

            // Signature
            c.drawText("Principal", A4_W - m - 60f, 752f, Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true })
            // The signature line at 738 and the caption at 752 are fixed, and the row cut-off at
            // 722 keeps rows above them.
            c.drawLine(A4_W - m - 150f, 738f, A4_W - m, 738f, Paint().apply { color = Color.DKGRAY; strokeWidth = 1.4f })

            doc.finishPage(page)
            writeAndUri(context, doc, "time_table")
        } catch (e: Exception) { null }
    }

    /**
     * Same A4 portrait size as PAGE_W and PAGE_H, used by the card, mark sheet, time table and
     * receipt layouts.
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
            // Two cards per page, each (842 − 48 − 20) / 2 = 387pt tall, as in admitCards.
            val cardH = (A4_H - 2 * m - gap) / 2f

            batch.cards.chunked(2).forEachIndexed { pi, pair ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, pi + 1).create())
                val c = page.canvas
                pair.forEachIndexed { slot, card ->
                    val top = m + slot * (cardH + gap)
                    drawReportCard(context, c, card, batch, logo, m, top, cardW, cardH)
                }
                doc.finishPage(page)
            }
            // The file base is the same as yearReportCards uses, so exports differ only by their
            // timestamps.
            writeAndUri(context, doc, "report_cards")
        } catch (e: Exception) { null }
    }

    fun feeReceipt(context: Context, d: FeeReceiptData): Uri? {
        // A single-page receipt laid out top to bottom; nothing here adds a page.
        return try {
            val doc = PdfDocument()
            val page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, 1).create())
            val c = page.canvas
            val logo = runCatching { BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor) }.getOrNull()
            val m = 44f
            // The header sits at 30 with a 58pt logo, and the returned y becomes the base of the
            // rule below it.
            var y = drawHeader(c, logo, m, 30f, A4_W - 2 * m, d.collegeName, d.collegeAddress, 58f, 18f, 12f)
            y += 14f
            c.drawLine(m, y, A4_W - m, y, Paint().apply { color = Color.GRAY; strokeWidth = 1.4f })
            // The title is centred 30pt below the rule.
            c.drawText("FEE RECEIPT", A4_W / 2f, y + 30f, Paint().apply { textSize = 16f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = .14f; textAlign = Paint.Align.CENTER; isAntiAlias = true })
            y += 62f

            val lbl = Paint().apply { textSize = 10f; color = Color.GRAY; isAntiAlias = true }
            val valuePaint = Paint().apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            // Date sits in the right half, starting 20pt past the page centre (x 317.5).
            c.drawText("Receipt No", m, y, lbl); c.drawText("Date", A4_W / 2f + 20f, y, lbl); y += 14f
            c.drawText(d.receiptNo.ifBlank { "-" }, m, y, valuePaint); c.drawText(FlexibleDate.toDisplay(d.date).ifBlank { "-" }, A4_W / 2f + 20f, y, valuePaint)
            y += 26f
            c.drawText("Student", m, y, lbl); y += 14f
            c.drawText(d.studentName.ifBlank { "-" }, m, y, valuePaint); y += 22f
            // Roll and class share a grey line; a blank roll prints "-".
            c.drawText("Roll ${d.rollNo.ifBlank { "-" }}    •    ${d.className}", m, y, Paint().apply { textSize = 11f; color = Color.DKGRAY; isAntiAlias = true })
            y += 30f
            c.drawText("Amount Received", m, y, lbl); y += 18f
            // The amount is printed as given after "Rs", so formatting and separators are up to
            // the caller.
            c.drawText("Rs ${d.amount}", m, y, Paint().apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true })
            y += 18f
            // amountWords is wrapped in "(Rupees … only)", so it should contain just the words for
            // the number.
            c.drawText("(Rupees ${d.amountWords} only)", m, y, Paint().apply { textSize = 10f; color = Color.DKGRAY; isAntiAlias = true })
            y += 24f
            // The "Towards" line appears only for a note that is not blank, and adds 22pt when
            // shown.
            if (d.note.isNotBlank()) { c.drawText("Towards: ${d.note}", m, y, Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }); y += 22f }

            // Fee summary box
            y += 6f
            // The box top is recorded before the rows so the outline can be drawn after them, once
            // y shows how tall they were.
            val boxTop = y
            val kv = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            val kvB = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            // Draws one label/value row of the summary box and moves y down
            fun srow(k: String, v: String, bold: Boolean = false) {
                // Labels are at the margin and values left-aligned at x 391 (160pt in from the
                // right margin), 16pt per row.
                c.drawText(k, m, y, kv); c.drawText(v, A4_W - m - 160f, y, if (bold) kvB else kv); y += 16f
            }
            srow("Total Course Fee", "Rs ${d.totalFee}")
            srow("Dues", "Rs ${d.dues}")
            srow("Total Paid", "Rs ${d.paid}")
            // Only the balance row uses the bold value Paint.
            srow("Balance", "Rs ${d.balance}", bold = true)
            // The outline spans from the first row's baseline to 2pt below the y after the last
            // row.
            c.drawRect(RectF(m, boxTop, A4_W - m, y + 2f), Paint().apply { style = Paint.Style.STROKE; color = Color.LTGRAY })
            // The 60pt gap leaves space above the signature lines.
            y += 60f

            // Signature lines
            val sig = Paint().apply { textSize = 11f; color = Color.BLACK; isAntiAlias = true }
            c.drawLine(m, y, m + 150f, y, Paint().apply { color = Color.GRAY })
            // Each 150pt line has its caption beneath it: Accountant on the left, Principal on the
            // right.
            c.drawText("Accountant", m + 40f, y + 16f, sig)
            c.drawLine(A4_W - m - 150f, y, A4_W - m, y, Paint().apply { color = Color.GRAY })
            c.drawText("Principal", A4_W - m - 95f, y + 16f, sig)

            doc.finishPage(page)
            // The file base is fixed, so each receipt gets its own timestamped name.
            writeAndUri(context, doc, "fee_receipt")
        } catch (e: Exception) { null }
    }

/**
 * Printable room-wise seating plan: a page header, then a MASTER list of all students sorted by roll number,
 * then one table per exam room, and finally the students left without a seat. Column order is always
 * Bench | Roll No | Name | Class/Stream. Returns null if the PDF could not be built.
 */
    fun seatingPlan(context: Context, d: SeatingPlanPrint): Uri? = try {
        // Output is A4 portrait with 36pt margins, giving a 523pt content width and a bottom limit
        // of 806.
        val doc = PdfDocument()
        val pageW = PAGE_W
        val pageH = PAGE_H
        val margin = 36f
        val contentW = pageW - 2 * margin
        val bottom = pageH - 36f

        // Page state is shared with the header and table helpers, which may start new pages.
        val pageNum = Ref.IntRef()
        // The counter starts at 1 because the first page is opened right here; helpers increment
        // it for each later page.
        pageNum.element = 1
        val page = Ref.ObjectRef<PdfDocument.Page?>()
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNum.element).create())
        val c = Ref.ObjectRef<Canvas?>()
        // The canvas holder is non-null from here on, which the helpers' !! accesses depend on.
        c.element = page.element!!.canvas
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
        // Fractions summing to 1, so the widths are 83.68, 88.91, 214.43 and 135.98 of the 523pt
        // content width.
        val pct = floatArrayOf(0.16f, 0.17f, 0.41f, 0.26f)
        val headers = arrayOf("Bench", "Roll No", "Name", "Class / Stream")
        val widths = pct.map { it * contentW }

        // The first page gets the college and exam header; later pages get it again through
        // seatingPlanNewPage.
        seatingPlanPageHeader(margin, c, d, headP, subP, y)

        // ---- MASTER list (all students, sorted by roll number) ----
        val master = d.rooms.flatMap { r -> r.seats.map { it to r.roomName } }
            .sortedWith(compareBy({ it.first.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.first.rollNo }))
            .map { (s, roomName) -> SeatRow(s.seat, s.rollNo, s.name, "${s.group} — $roomName") }
        // Each seat is paired with its room name, then sorted by numeric roll with non-numeric
        // rolls after (Int.MAX_VALUE) and ties broken by the roll string. For example, "2", "10",
        // "A5" sort as 2, 10, A5. The group column becomes "group — room", which lets a student be
        // found across rooms.
        if (master.isNotEmpty()) {
            // With no seated students, the master table is skipped entirely.
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "Master list (by roll number) — find a student's room", master)
        }

        // ---- One table per exam room ----
        for (room in d.rooms) {
            // Every room gets a table, even an empty one, whose caption reports use, for example
            // "(28 of 30 seats used)".
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "${room.roomName}  (${room.seats.size} of ${room.capacity} seats used)", room.seats)
        }

        // ---- Students left without a seat ----
        if (d.unseated.isNotEmpty()) {
            // Unseated students get a closing table only when there are any.
            seatingPlanTable(y, rowH, bottom, margin, c, titleP, contentW, headFill, headers, grid, doc, page, pageNum, d, headP, subP, colHeadP, widths, cellP,
                "Not seated — no room capacity left for these ${d.unseated.size} student(s)", d.unseated)
        }

        // Helpers may have replaced the page, so the holder's current page is the one finished
        // here.
        doc.finishPage(page.element!!)
        writeAndUri(context, doc, "seating_plan")
    } catch (e: Exception) { null }

/** Draws one label/value row of a fee receipt, the value right-aligned, and moves [y] down to the next row. */
    fun feeReceiptSrow(c: Canvas, margin: Float, y: Ref.FloatRef, kvB: Paint, kv: Paint, l: String, v: String, bold: Boolean = false) {
        c.drawText(l, margin + 12f, y.element + 14f, if (bold) kvB else kv)
        // The value is right-aligned by measuring it against a hard-coded 595pt page width: x =
        // 595 − margin − 12 − width.
        c.drawText(v, 595 - margin - 12f - (if (bold) kvB else kv).measureText(v), y.element + 14f, if (bold) kvB else kv)
        // Each row takes 22pt, with text baselines 14pt below the row top.
        y.element += 22f
    }

/** Greedily wrap [text] into lines no wider than [maxW] using [paint]. */
    fun wrapToWidth(text: String, paint: Paint, maxW: Float): List<String> {
        // Leading and trailing spaces are trimmed before measuring, so a padded string that fits
        // comes back trimmed.
        val t = text.trim()
        // Empty text returns a single empty line, and text that fits is returned whole as one
        // line.
        if (t.isEmpty() || paint.measureText(t) <= maxW) return listOf(t)
        val out = ArrayList<String>(); var line = StringBuilder()
        // Words come from single-space splits, so a run of spaces produces empty words that rejoin
        // as extra spaces.
        for (w in t.split(" ")) {
            val cand = if (line.isEmpty()) w else "$line $w"
            // A word goes to a new line only when the current line is not empty. For example, with
            // maxW 100, "aa bb" at 90 and "aa bb cc" at 130 give ["aa bb", "cc"]. A single word
            // wider than maxW stands alone unbroken.
            if (line.isNotEmpty() && paint.measureText(cand) > maxW) { out.add(line.toString()); line = StringBuilder(w) }
            else line = StringBuilder(cand)
        }
        // The last partial line is flushed after the loop.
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
        // The logo is stretched into a logoSize square, whatever its own aspect.
        logo?.let { c.drawBitmap(it, null, RectF(x, top, x + logoSize, top + logoSize), Paint().apply { isFilterBitmap = true }) }
        val tx = x + logoSize + 14f                          // text block starts to the right of the logo
        // The text width is whatever remains of w after the logo and its 14pt gap.
        val tw = (x + w) - tx
        val nameP = Paint().apply { textSize = nameSize; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
        val addrP = Paint().apply { textSize = addrSize; color = 0xFF444444.toInt(); isAntiAlias = true }
        val nLines = wrapToWidth(collegeName.uppercase(), nameP, tw)     // capitalized, wrapped if it won't fit on one line
        val aLines = wrapToWidth(collegeAddress, addrP, tw)              // address also wraps when long
        // Line steps are the font size plus 3pt.
        val nStep = nameSize + 3f
        val aStep = addrSize + 3f
        val blockH = nLines.size * nStep + 4f + aLines.size * aStep      // total height of the whole name+address block
        // For example, a 12pt name on one line and an 8.5pt address on one line give blockH = 15 +
        // 4 + 11.5 = 30.5. Against a 40pt logo that is offset (40 − 30.5) / 2 = 4.75, so the first
        // baseline is top + 16.75. A block taller than the logo is not offset.
        var ty = top + maxOf(0f, (logoSize - blockH) / 2f) + nameSize    // block-centre it against the logo
        nLines.forEach { c.drawText(it, tx, ty, nameP); ty += nStep }
        // The 2pt gap sits between the name and the address.
        ty += 2f
        aLines.forEach { c.drawText(it, tx, ty, addrP); ty += aStep }
        // ty is one step past the last baseline, so the result is the lower of the logo bottom and
        // that point.
        return maxOf(top + logoSize, ty)
    }

/**
 * Builds the admission form from a list of PrintBlocks: a branded header with an empty photo box,
 * then grids of labelled cells and ruled tables under tinted bars, and finally a four-part
 * signature strip. The local need and newPage handle page breaks; continuation pages start at the
 * 30pt margin with no header.
 */
fun admissionForm(context: Context, d: AdmissionFormPrint): Uri? = try {
        val doc = PdfDocument()
        val margin = 30f
        val pageW = PAGE_W
        val contentW = pageW - 2 * margin
        // Content must stay above y 806; each block is checked against this before drawing.
        val bottomLimit = 806f
        // cellH is the height of grid cells and section bars; rowH is the height of table rows.
        val cellH = 27f
        val rowH = 22f

        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, PAGE_H, pageNo).create())
        var c = page.canvas
        var y = margin

        val accent = Color.rgb(230, 21, 94)    // #E6155E
        val inst = Color.rgb(21, 48, 107)      // #15306B
        val greenC = Color.rgb(29, 107, 52)    // #1D6B34

        val frame = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.rgb(90, 90, 90) }
        val tint = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(228, 240, 231) }
        val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(244, 246, 248) }
        val barText = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
        val cap = Paint().apply { textSize = 6.5f; color = Color.GRAY; isAntiAlias = true }
        val data = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
        val headP = Paint().apply { textSize = 7.5f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        val dataC = Paint().apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; textAlign = Paint.Align.CENTER; isAntiAlias = true }

        // header
        val namePR = Paint().apply { textSize = 20f; typeface = Typeface.DEFAULT_BOLD; color = inst; isAntiAlias = true }
        val addrP = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = greenC; isAntiAlias = true }
        val tagP = Paint().apply { textSize = 10.5f; typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC); color = accent; isAntiAlias = true }
        val pill = Paint().apply { textSize = 11.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.WHITE; isAntiAlias = true }
        val sub = Paint().apply { textSize = 9.5f; color = inst; isAntiAlias = true }
        var ty = y + 20f
        // The name wraps to the content width minus 110 (425pt), keeping it left of the photo box;
        // each line takes 23pt.
        for (ln in wrapToWidth(d.collegeName.uppercase(), namePR, contentW - 110f)) {
            c.drawText(ln, margin, ty, namePR); ty += 23f
        }
        // A non-blank address is drawn 4pt above the current step and moves the next line down 14.
        if (d.collegeAddress.isNotBlank()) { c.drawText(d.collegeAddress, margin, ty - 4f, addrP); ty += 14f }
        c.drawText("Inspiring Creativity... Empowering Minds", margin, ty, tagP); ty += 10f
        // The pill is sized to the title plus 15pt of padding on each side, and its radius of 10
        // rounds the 20pt-tall ends fully.
        val pillW = pill.measureText(d.title) + 30f
        c.drawRoundRect(RectF(margin, ty, margin + pillW, ty + 20f), 10f, 10f, Paint().apply { color = accent; isAntiAlias = true })
        c.drawText(d.title, margin + 15f, ty + 14f, pill); ty += 34f
        // The subtitle line is fixed text, drawn 34pt below the pill top.
        c.drawText("Higher Secondary School Admission (Class XI)", margin, ty, sub)
        // photo box
        val photo = RectF(pageW - margin - 96f, margin - 2f, pageW - margin, margin + 112f)
        // The 96×114 box spans x 469 to 565 and y 28 to 142, outlined only.
        c.drawRect(photo, frame)
        val photoNote = Paint().apply { textSize = 8f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        c.drawText("Paste", photo.centerX(), photo.top + 50f, photoNote)
        c.drawText("Passport Size", photo.centerX(), photo.top + 62f, photoNote)
        c.drawText("Photo Here", photo.centerX(), photo.top + 74f, photoNote)

        // The header ends below whichever reaches lower, the text or the photo box, plus 6pt.
        y = maxOf(ty + 12f, photo.bottom) + 6f
        // A 2pt green rule closes the header; blocks start 10pt below it.
        c.drawLine(margin, y, pageW - margin, y, Paint().apply { color = greenC; strokeWidth = 2f })
        y += 10f

        fun newPage() {
            // The open page is finished before the next one is started, and y returns to the 30pt
            // margin.
            doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, PAGE_H, pageNo).create())
            c = page.canvas; y = margin
        }
        // Opens a new page only when a block of height h would pass 806.
        fun need(h: Float) { if (y + h > bottomLimit) newPage() }

        fun drawBar(title: String) {
            // The bar is filled and then outlined, 27pt tall, with its title baseline 17.5pt from
            // its top.
            c.drawRect(RectF(margin, y, margin + contentW, y + cellH), tint)
            c.drawRect(RectF(margin, y, margin + contentW, y + cellH), frame)
            c.drawText(title, margin + 8f, y + 17.5f, barText); y += cellH
        }

        d.blocks.forEach { b ->
            when (b) {
                is PrintBlock.Grid -> {
                    // Each grid column is contentW / cols wide, so with 4 columns each is
                    // 133.75pt.
                    val colW = contentW / b.cols
                    val rows = ArrayList<ArrayList<Pair<Cell, Int>>>()
                    // used counts the columns taken in the row being built.
                    var cur = ArrayList<Pair<Cell, Int>>(); var used = 0
                    b.cells.forEach { cl ->
                        val span = cl.span.coerceAtMost(b.cols)
                        // A cell that no longer fits the remaining columns starts a new row. For
                        // example, with 4 columns, spans 2, 1, 2 give row one [cell@0, cell@2] and
                        // row two [cell@0].
                        if (used + span > b.cols) { rows.add(cur); cur = ArrayList(); used = 0 }
                        // Each cell is stored with its starting column.
                        cur.add(cl to used); used += span
                    }
                    if (cur.isNotEmpty()) rows.add(cur)
                    // The whole grid is sized as one block: 27pt per row plus 18 of spacing.
                    val h = cellH * rows.size + 18f
                    // A block flagged newPage is moved to a fresh page even when it would fit.
                    if (b.newPage) newPage() else need(h)
                    drawBar(b.title)
                    rows.forEach { row ->
                        var usedRow = 0
                        row.forEach { (cl, col) ->
                            val span = cl.span.coerceAtMost(b.cols)
                            val x0 = margin + col * colW
                            // Each cell spans span × colW, with a 6.5pt grey caption at the top
                            // and a bold value near the bottom, truncated to the cell width minus
                            // 10.
                            c.drawRect(RectF(x0, y, x0 + span * colW, y + cellH), frame)
                            c.drawText(cl.label.uppercase(), x0 + 5f, y + 9f, cap)
                            c.drawText(fitText(cl.value, data, span * colW - 10f), x0 + 5f, y + 21f, data)
                            usedRow = col + span
                        }
                        // Columns left unused at the end of a row are closed with one outlined
                        // box. For example, with 4 columns and usedRow 3, one box covers the last
                        // column.
                        if (usedRow < b.cols) c.drawRect(RectF(margin + usedRow * colW, y, margin + contentW, y + cellH), frame)
                        y += cellH
                    }
                    y += 8f
                }
                is PrintBlock.Table -> {
                    val nCols = b.headers.size
                    // Without weights, columns share the width equally. Given weights are
                    // multiplied by the content width directly, so they are expected to sum to 1.
                    val wts = b.weights ?: List(nCols) { 1f / nCols }
                    val widths = wts.map { it * contentW }
                    // The header row is 0.9 × 22 = 19.8pt tall.
                    val headH = rowH * 0.9f
                    // The whole table (bar, header, all rows and the optional note) is checked as
                    // one block, so a table is not split across pages.
                    val h = headH + 18f + rowH * b.rows.size + (if (b.note.isNotBlank()) 20f else 0f)
                    need(h)
                    drawBar(b.title)
                    var x = margin
                    b.headers.forEachIndexed { i, text ->
                        val rc = RectF(x, y, x + widths[i], y + headH)
                        c.drawRect(rc, headFill); c.drawRect(rc, frame)
                        // Header text is centred and its baseline sits 2.5pt below the row middle.
                        c.drawText(fitText(text, headP, widths[i] - 6f), rc.centerX(), y + headH / 2f + 2.5f, headP)
                        x += widths[i]
                    }
                    y += headH
                    b.rows.forEach { row ->
                        var xx = margin
                        // Cells are indexed into widths, so a row needs no more cells than there
                        // are headers; extra cells throw and the form returns null.
                        row.forEachIndexed { i, v ->
                            val rc = RectF(xx, y, xx + widths[i], y + rowH)
                            c.drawRect(rc, frame)
                            // Values are centred and truncated to the column width minus 6.
                            c.drawText(fitText(v, dataC, widths[i] - 6f), rc.centerX(), y + rowH / 2f + 3.5f, dataC)
                            xx += widths[i]
                        }
                        y += rowH
                    }
                    if (b.note.isNotBlank()) {
                        // The note spans the full width in its own 20pt outlined row.
                        c.drawRect(RectF(margin, y, margin + contentW, y + 20f), frame)
                        c.drawText(b.note, margin + 6f, y + 13.5f, Paint().apply { textSize = 9f; color = Color.BLACK; isAntiAlias = true })
                        y += 20f
                    }
                    y += 8f
                }
            }
        }

        // signatures
        need(90f); y += 34f
        val sigs = listOf("Signature of Parent / Guardian", "Date", "Place", "Full Signature of Applicant")
        // Weights 1.4, 1, 1, 1.4 sum to 4.8, giving widths of about 156, 111.5, 111.5 and 156 of
        // the 535pt content width.
        val sw = listOf(1.4f, 1f, 1f, 1.4f); val st = sw.sum()
        val line = Paint().apply { color = Color.DKGRAY; strokeWidth = 0.9f }
        val sign = Paint().apply { textSize = 8.5f; color = Color.DKGRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        var sx = margin
        sigs.forEachIndexed { i, label ->
            val w = contentW * sw[i] / st
            // Each line is inset 4pt on the left and 8pt on the right of its share, and its
            // caption is centred under it 12pt lower.
            c.drawLine(sx + 4f, y, sx + w - 8f, y, line)
            c.drawText(label, sx + (w - 4f) / 2f, y + 12f, sign)
            sx += w
        }
        // The note is centred 34pt below the signature lines.
        c.drawText("Signature, date and place are to be filled in by hand.", pageW / 2f, y + 34f,
            Paint(sign).apply { textSize = 7.5f; color = Color.GRAY })

        doc.finishPage(page)
        writeAndUri(context, doc, "admission_form")
    } catch (e: Exception) { null }

    /**
     * Prints exam attendance sheets: each sheet of the document starts on a fresh page with the
     * college, exam, stream, subject, date and right-hand text, then a six-column table of
     * numbered students. When rows reach past 802 they continue on a new page with a continuation
     * caption and the header repeated. examAttendanceNewPage owns the page switch and stamps each
     * page number.
     */
    fun examAttendance(context: Context, d: ExamAttendanceSheet.Doc): Uri? = try {
        val doc = android.graphics.pdf.PdfDocument()
        val pageW = PAGE_W
        val margin = 36f
        val contentW = pageW - 2 * margin
        val bottom = 802f

        // The holders start empty (page number 0, no page); examAttendanceNewPage skips finishing
        // when no page is open yet.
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

        // Fractions summing to 1, so the widths are about 36.6, 78.5, 172.6, 109.8, 57.5 and 68.0
        // of the 523pt content width.
        val widths = listOf(0.07f, 0.15f, 0.33f, 0.21f, 0.11f, 0.13f).map { it * contentW }
        val rowH = 24f

        for (s in d.sheets) {
            // Each sheet begins on its own page, finishing the previous sheet's last page.
            examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)

            // ---- Header: college, exam, meta --------------------------------
            y.element += 14f
            // Header baselines step down from 50: college at 50, exam at 68, stream at 84, subject
            // at 100, then the date row at 120.
            c.element!!.drawText(d.collegeName.uppercase(), PAGE_W / 2f, y.element, collegeP); y.element += 18f
            c.element!!.drawText(d.examName.uppercase(), PAGE_W / 2f, y.element, lineP); y.element += 16f
            c.element!!.drawText(s.streamLine, PAGE_W / 2f, y.element, lineP); y.element += 16f
            c.element!!.drawText("Subject: ${s.subject}", PAGE_W / 2f, y.element, lineP); y.element += 20f

            // Date text on the left and the other text right-aligned, sharing one baseline.
            c.element!!.drawText(ExamAttendanceSheet.dateText(s), margin, y.element, leftP)
            c.element!!.drawText(ExamAttendanceSheet.fmText(s), pageW - margin, y.element, rightP); y.element += 10f

            // ---- Table header -----------------------------------------------
            examAttendanceTableHeader(c, margin, y, contentW, headFill, colHeadP, widths, grid)

            // Serial numbers restart at 1 for each sheet.
            for ((i, st) in s.students.withIndex()) {
                // For example, y 790 with a 24pt row reaches 814 > 802, so the row moves to a new
                // page.
                if (y.element + rowH > bottom) {
                    examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)
                    // The continuation caption sits 10pt below the top margin, and the header
                    // follows 18pt down.
                    c.element!!.drawText("${d.examName}  ·  ${s.streamLine}  ·  ${s.subject} (continued)", margin, y.element + 10f, leftP)
                    y.element += 18f
                    examAttendanceTableHeader(c, margin, y, contentW, headFill, colHeadP, widths, grid)
                }
                // Only the serial, roll and name cells get text; the last three columns are left
                // blank.
                val cells = listOf<String>("${i + 1}", st.rollNo, st.name, "", "", "")
                var x = margin
                for ((k, text) in cells.withIndex()) {
                    c.element!!.drawRect(android.graphics.RectF(x, y.element, x + widths[k], y.element + rowH), grid)
                    if (text.isNotEmpty()) {
                        // The name column (index 2) is left-aligned with 5pt padding; every other
                        // filled column is centred.
                        if (k == 2) c.element!!.drawText(fitText(text, cellP, widths[k] - 10f), x + 5f, y.element + rowH - 8f, cellP)
                        else c.element!!.drawText(fitText(text, cellCenterP, widths[k] - 6f), x + widths[k] / 2f, y.element + rowH - 8f, cellCenterP)
                    }
                    x += widths[k]
                }
                // Each student row is 24pt, with baselines 8pt above the row bottom.
                y.element += rowH
            }
        }

        // With no sheets, one page is opened so there is a page to finish.
        if (page.element == null) examAttendanceNewPage(page, pageNo, doc, c, smallP, y, margin)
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
        // The page held in the holder must be open, since it is finished before its successor is
        // started.
        doc.finishPage(page.element)
        pageNo.element++
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo.element).create())
        c.element = page.element.canvas
        val slim = Paint().apply {
            textSize = 8.5f
            color = navy
            isAntiAlias = true
        }
        val slimBold = Paint(slim).apply { typeface = Typeface.DEFAULT_BOLD }
        // The running header has the college name cut to 40 characters on the left, the title at x
        // 237.5, and the applicant and page number 130pt in from the right margin, all on y 34.
        c.element.drawText(d.collegeName.uppercase().take(40), margin, 34f, slimBold)
        c.element.drawText(d.title, 237.5f, 34f, slim)
        c.element.drawText("Applicant: ${d.applicant}   Page ${pageNo.element}", PAGE_W - margin - 130f, 34f, slim)
        c.element.drawLine(margin, 40f, PAGE_W - margin, 40f, Paint().apply {
            color = green
            strokeWidth = 1.5f
        })
        // Content resumes at 52, below the green rule at 40.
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
        // y is a holder, so the reset to 52 by admissionFormNewPage is visible to the caller.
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
        c.element.drawRect(RectF(margin, y.element, margin + contentW, y.element + 18f), barFill)
        c.element.drawRect(RectF(margin, y.element, margin + contentW, y.element + 18f), grid)
        c.element.drawText(title, margin + 6f, y.element + 12.5f, barText)
        // The 18pt step puts the next row directly under the bar.
        y.element += 18f
    }

    /** Certificates — one A4-landscape page each, with college branding. */
    fun meritCertificates(
        context: Context,
        collegeName: String,
        collegeAddress: String,
        certs: List<MeritCert>
    ): Uri? = try {
        val doc = PdfDocument()
        // The page size constants are swapped for landscape A4: 842 wide by 595 tall.
        val w = PAGE_H; val h = PAGE_W
        val green = Color.rgb(20, 90, 40)
        val gold = Color.rgb(190, 150, 30)
        // One page per certificate; an empty list produces a document with no pages.
        certs.forEachIndexed { i, cert ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(w, h, i + 1).create())
            val c = page.canvas
            // Border frame
            Paint().apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = green }
                .also { c.drawRect(18f, 18f, w - 18f, h - 18f, it) }
            // A 6pt green frame 18pt inside the edges and a 2pt gold frame 30pt inside.
            Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = gold }
                .also { c.drawRect(30f, 30f, w - 30f, h - 30f, it) }
            val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true }
            // College name
            c.drawText(collegeName.uppercase(), w / 2f, 90f,
                Paint(center).apply { textSize = 22f; typeface = Typeface.DEFAULT_BOLD; color = green })
            // The address is centred under the college name.
            c.drawText(collegeAddress, w / 2f, 112f,
                Paint(center).apply { textSize = 11f; color = Color.DKGRAY })
            // Title
            c.drawText(cert.heading.uppercase(), w / 2f, 175f,
                Paint(center).apply { textSize = 28f; typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD); color = gold; letterSpacing = 0.08f })
            // Wrapped body
            var y = 240f
            val bodyP = Paint(center).apply { textSize = 15f; typeface = Typeface.SERIF }
            // Each body line is wrapped to 682pt (the width minus 160) and centred, stepping 26pt
            // from y 240.
            cert.body.split("\n").flatMap { wrapToWidth(it, bodyP, w - 160f) }.forEach { ln ->
                c.drawText(ln, w / 2f, y, bodyP); y += 26f
            }
            // Signatures
            val foot = Paint().apply { textSize = 11f; isAntiAlias = true }
            val line = Paint().apply { color = Color.GRAY }
            // Footer baselines sit at 525: date on the left, Organiser in the middle and Principal
            // on the right, with lines at 507.
            c.drawText("Date: ${FlexibleDate.toDisplay(cert.date)}", 80f, h - 70f, foot)
            c.drawLine(w - 260f, h - 88f, w - 80f, h - 88f, line)
            c.drawText("Principal", w - 200f, h - 70f, foot)
            c.drawLine(w / 2f - 90f, h - 88f, w / 2f + 90f, h - 88f, line)
            c.drawText("Organiser", w / 2f - 25f, h - 70f, foot)
            doc.finishPage(page)
        }
        // The file base is fixed, so each export gets a new timestamped name.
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
        // On the first call no page is open, so nothing is finished.
        page.element?.let { doc.finishPage(it) }
        pageNo.element += 1
        page.element = doc.startPage(
            PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo.element).create()
        )
        c.element = page.element!!.canvas
        // The page number is stamped at 824, below the 802 row limit used by examAttendance.
        c.element!!.drawText("Page ${pageNo.element}", PAGE_W / 2f, PAGE_H - 18f, smallP)
        // y returns to the margin; the caller adds its own spacing before drawing.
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
        // Each column title is wrapped to its column width minus 6, so COLUMNS must not have more
        // entries than widths.
        val wrapped = ExamAttendanceSheet.COLUMNS.mapIndexed { i, h ->
            wrapToWidth(h, colHeadP, widths[i] - 6f)
        }
        val headLines = wrapped.maxOf { it.size }
        // Header height is at least 26pt, otherwise 8 + 11 per line of the most-wrapped title; for
        // example two lines give 30.
        val headH = maxOf(26f, 8f + headLines * 11f)
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + headH), headFill)
        var x = margin
        wrapped.forEachIndexed { i, lines ->
            c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + headH), grid)
            // Lines are centred vertically. For example, headH 30 with one line puts the baseline
            // at y + 18.5.
            var ty = y.element + (headH - lines.size * 11f) / 2f + 9f
            lines.forEach { ln ->
                c.element!!.drawText(ln, x + widths[i] / 2f, ty, colHeadP)
                ty += 11f
            }
            x += widths[i]
        }
        // y moves below the header so the first row starts right under it.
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
        // The college line sits at 50 with the margin of 36; an address that is not blank adds a
        // 14pt line.
        var ty = margin + 14f
        c.element!!.drawText(d.collegeName.uppercase(), PAGE_W / 2f, ty, headP); ty += 16f
        if (d.collegeAddress.isNotBlank()) { c.element!!.drawText(d.collegeAddress, PAGE_W / 2f, ty, subP); ty += 14f }
        c.element!!.drawText("SEATING PLAN — ${d.examName}", PAGE_W / 2f, ty, subP); ty += 16f
        c.element!!.drawLine(margin, ty, PAGE_W - margin, ty,
            Paint().apply { color = Color.rgb(29, 107, 52); strokeWidth = 1.4f })
        // The body starts 12pt below the green rule.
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
        // The open page is finished first, and the header is redrawn on the new page.
        doc.finishPage(page.element!!)
        pageNo.element += 1
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, pageNo.element).create())
        c.element = page.element!!.canvas
        y.element = margin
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
            // The check needs 20 + 28 = 48pt, enough for the caption and the header band.
            seatingPlanNewPage(doc, page, pageNo, c, y, margin, d, headP, subP)
        }
        // The caption baseline is 10pt below y, and the header band starts 16pt below y.
        c.element!!.drawText(caption, margin, y.element + 10f, titleP)
        y.element += 16f
        var x = margin
        // The header band is 18pt (0.9 × 20): filled first, then its text, then an outline around
        // the whole band.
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
        // An empty list draws only the caption and header, then the 10pt gap.
        rows.forEach { r ->
            if (y.element + rowH > bottom) {
                // A row that would pass the bottom starts a new page with the page header, then
                // repeats the caption marked "(continued)" and the column header.
                seatingPlanNewPage(doc, page, pageNo, c, y, margin, d, headP, subP)
                seatingPlanTableHeader(
                    y, rowH, bottom, c, margin, titleP, contentW, headFill, headers, grid,
                    doc, page, pageNo, d, headP, subP, colHeadP, widths, "$caption (continued)"
                )
            }
            var x = margin
            // The cells hold seat, roll (blank becomes "-"), name and group, in the fixed header
            // order.
            listOf(r.seat, r.rollNo.ifBlank { "-" }, r.name, r.group).forEachIndexed { i, txt ->
                c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + rowH), grid)
                // Cell text is left-aligned 6pt inside, baseline 6pt above the row bottom, and
                // truncated to the width minus 10.
                c.element!!.drawText(fitText(txt, cellP, widths[i] - 10f), x + 6f, y.element + rowH - 6f, cellP)
                x += widths[i]
            }
            y.element += rowH
        }
        // A 10pt gap separates consecutive tables.
        y.element += 10f
    }

    /** Invigilation duty chart: assignments + per-teacher duty counts. */
    fun invigilationChart(context: Context, d: InvigilationPrint): Uri? = try {
        val doc = PdfDocument()
        // Creating the Flow opens page 1 with its footer, so headings can be drawn immediately.
        val f = Flow(doc, d.collegeName)
        f.heading(d.collegeName.uppercase(), 16f)
        f.heading(d.title, 13f)
        f.table(
            listOf("Date", "Session", "Room", "Invigilators"),
            d.rows, listOf(0.16f, 0.12f, 0.22f, 0.50f)
        )
        f.heading("Duties per teacher", 12f)
        // Each count row is destructured as name and n, and n is parsed with toInt. "3" prints as
        // 3, while text such as "3.0" throws and the whole chart returns null.
        f.table(
            listOf("Teacher", "Duties"),
            d.counts.map { (name, n) -> listOf(name, n.toInt().toString()) },
            listOf(0.7f, 0.3f)
        )
        // A fixed reminder closes the chart in smaller grey text.
        f.para("Invigilators please report 15 minutes before the exam starts.", 10f, Color.DKGRAY)
        // Flow.finish closes the last page; writeAndUri then writes and closes the document.
        f.finish()
        writeAndUri(context, doc, "invigilation")
    } catch (e: Exception) { null }

    /** Share a generic N-column table as a PDF (columns are scaled to fit the page width). */
    fun table(context: Context, d: TablePrint, base: String): Uri? = try {
        val doc = PdfDocument()
        // Landscape swaps the page dimensions, giving 842×595.
        val pw = if (d.landscape) PAGE_H else PAGE_W
        val ph = if (d.landscape) PAGE_W else PAGE_H
        val margin = 28f
        val contentW = pw - 2 * margin
        val bottom = ph - 32f
        // Weights are normalised. For example, 2, 1, 1 on a 786pt landscape width give 393, 196.5
        // and 196.5.
        val total = d.weights.sum()
        val widths = d.weights.map { it / total * contentW }

        val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true; color = Color.BLACK }
        val collegeP = Paint(center).apply { textSize = 14f; typeface = Typeface.DEFAULT_BOLD }
        val titleP = Paint(center).apply { textSize = 12f; typeface = Typeface.DEFAULT_BOLD }
        val subP = Paint(center).apply { textSize = 10f }
        val noteP = Paint().apply { textSize = 8f; color = Color.GRAY; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.7f; color = Color.rgb(70, 70, 70) }
        val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(238, 242, 246) }
        val headP = Paint().apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }
        val cellP = Paint().apply { textSize = 9f; isAntiAlias = true }
        val cellC = Paint(cellP).apply { textAlign = Paint.Align.CENTER }

        val rowH = 18f
        // Starting at 0 lets newPage skip finishing on its first call.
        var pageNo = 0
        lateinit var page: PdfDocument.Page
        lateinit var c: Canvas
        var y = 0f
        // Every page repeats the college, title, optional subtitle, generated line and the column
        // header row.
        fun newPage() {
            if (pageNo > 0) doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pw, ph, pageNo).create())
            c = page.canvas
            var ty = margin
            c.drawText(d.collegeName, pw / 2f, ty, collegeP); ty += 15f
            c.drawText(d.title, pw / 2f, ty, titleP); ty += 13f
            if (d.subtitle.isNotEmpty()) { c.drawText(d.subtitle, pw / 2f, ty, subP); ty += 12f }
            // The row count reports the whole table, not just the rows on this page.
            c.drawText("Generated: " + FlexibleDate.todayDisplay() + "  |  rows: " + d.rows.size, pw / 2f, ty, noteP)
            y = ty + 14f

            // Header row
            var x = margin
            d.headers.forEachIndexed { i, h ->
                if (i < widths.size) {
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), headFill)
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), grid)
                    c.drawText(fitText(h, headP, widths[i] - 8f), x + widths[i] / 2f, y + 12.5f, headP)
                    x += widths[i]
                }
            }
            y += rowH
        }

        newPage()
        for (r in d.rows) {
            // Each row is checked before drawing; a row that would pass bottom starts a new page
            // with the full header.
            if (y + rowH > bottom) newPage()
            var x = margin
            r.forEachIndexed { i, v ->
                if (i < widths.size) {
                    c.drawRect(RectF(x, y, x + widths[i], y + rowH), grid)
                    // Columns listed in leftAligned are drawn 4pt from the left edge; all others
                    // are centred with 2pt padding each side.
                    if (i in d.leftAligned)
                        c.drawText(fitText(v, cellP, widths[i] - 8f), x + 4f, y + rowH - 5.5f, cellP)
                    else
                        c.drawText(fitText(v, cellC, widths[i] - 4f), x + widths[i] / 2f, y + rowH - 5.5f, cellC)
                    x += widths[i]
                }
            }
            y += rowH
        }
        // Only the last page is finished here; newPage finished the earlier ones.
        doc.finishPage(page)
        writeAndUri(context, doc, base)
    } catch (e: Exception) { null }

    /** One report card per student (landscape-free, A4 portrait): header, photo +
     *  details, marks grid (exams x subjects + total/%/division/rank), attendance,
     *  result, and three signature lines. */
    fun yearReportCards(
        context: Context,
        collegeName: String,
        collegeAddress: String,
        cards: List<YearReport.Card>
    ): Uri? {
        // One page per card with fixed sections, and no page breaks inside a card. Content that
        // runs long can reach the signature line drawn at a fixed 782.
        return try {
            val doc = PdfDocument()
            val logo = runCatching {
                BitmapFactory.decodeResource(context.resources, R.drawable.logo_sollelor)
            }.getOrNull()
            val margin = 36f
            // A float width for layout maths, equal to PAGE_W.
            val pageWf = 595f
            val contentW = pageWf - margin * 2
            val brand = Color.rgb(12, 122, 34)
            val grid = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 0.7f; color = Color.rgb(70, 70, 70) }
            val headFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(232, 246, 234) }
            val sumFill = Paint().apply { style = Paint.Style.FILL; color = Color.rgb(246, 246, 246) }
            val band = Paint().apply { style = Paint.Style.FILL; color = brand }
            val bandText = Paint().apply {
                textSize = 12f; typeface = Typeface.DEFAULT_BOLD; color = Color.WHITE
                isAntiAlias = true; textAlign = Paint.Align.CENTER; letterSpacing = 0.06f
            }
            val label = Paint().apply { textSize = 10f; color = Color.rgb(90, 90, 90); isAntiAlias = true }
            val value = Paint().apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK; isAntiAlias = true }
            val secP = Paint().apply { textSize = 11f; typeface = Typeface.DEFAULT_BOLD; color = brand; isAntiAlias = true }
            val headP = Paint().apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val cellP = Paint().apply { textSize = 9f; isAntiAlias = true; textAlign = Paint.Align.CENTER }
            val cellL = Paint().apply { textSize = 9f; isAntiAlias = true }
            val boldL = Paint(cellL).apply { typeface = Typeface.DEFAULT_BOLD }
            val boldC = Paint(cellP).apply { typeface = Typeface.DEFAULT_BOLD }
            val signP = Paint().apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true; textAlign = Paint.Align.CENTER }

            // Page numbers follow card order from 1.
            cards.forEachIndexed { idx, d ->
                val page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, idx + 1).create())
                val c: Canvas = page.canvas
                // A light frame 20pt inside each edge.
                c.drawRect(RectF(20f, 20f, 575f, 822f), Paint().apply { style = Paint.Style.STROKE; color = Color.rgb(200, 205, 200) })
                // The header uses a 56pt logo, 17pt name and 10pt address, and the session band
                // starts 10pt below it.
                var y = drawHeader(c, logo, margin, 34f, contentW, collegeName, collegeAddress, 56f, 17f, 10f) + 10f

                // session band
                c.drawRoundRect(RectF(margin, y, pageWf - margin, y + 22f), 4f, 4f, band)
                // With no session, the band reads just PROGRESS REPORT.
                val sess = if (d.session.isNotBlank()) "  —  SESSION ${d.session}" else ""
                c.drawText("PROGRESS REPORT$sess", pageWf / 2f, y + 15.5f, bandText)
                y += 34f

                // photo + info
                val photoW = 72f; val photoH = 92f
                val pB = RectF(pageWf - margin - photoW, y, pageWf - margin, y + photoH)
                val bmp = loadBitmap(context, d.photoUri)
                if (bmp != null) {
                    // This is a cover crop to the 72×92 box (aspect ≈ 0.783). For example,
                    // 1000×800 keeps full height and uses columns 109 to 891. A taller photo keeps
                    // rows from the top.
                    val want = photoW / photoH
                    val have = bmp.width.toFloat() / bmp.height
                    val src = if (have > want) {
                        val cw = (bmp.height * want).toInt()
                        Rect((bmp.width - cw) / 2, 0, (bmp.width + cw) / 2, bmp.height)
                    } else {
                        val ch = (bmp.width / want).toInt()
                        Rect(0, 0, bmp.width, minOf(ch, bmp.height))
                    }
                    c.drawBitmap(bmp, src, pB, Paint().apply { isFilterBitmap = true })
                }
                c.drawRect(pB, Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1f; color = brand })

                // The info width is 523 − 72 − 18 = 433, and values start 35% across it, at x ≈
                // 187.6.
                val infoW = contentW - photoW - 18f
                // One label/value line of the student details beside the photo
                fun info(l: String, v: String) {
                    c.drawText(l, margin, y + 12f, label)
                    c.drawText(v, margin + infoW * 0.35f, y + 12f, value)
                    // Each info line is 18pt, so the five lines take 90pt beside the 92pt photo.
                    y += 18f
                }
                info("Student Name", d.name.uppercase())
                info("Roll No.", d.rollNo)
                info("Class / Stream", d.classStream)
                info("Father's Name", d.fatherName.uppercase())
                info("Date of Birth", FlexibleDate.toDisplay(d.dob))
                // The marks table starts 16pt below whichever is lower, the info lines or the
                // photo.
                y = maxOf(y, pB.bottom) + 16f

                // --- Marks table ---
                c.drawText("MARKS", margin, y, secP); y += 6f
                // At least 1, so the exam column width stays finite when there are no exams.
                val n = d.exams.size.coerceAtLeast(1)
                // More than five exams narrow the subject column from about 146pt to 115pt. For
                // example, six exams then get (523 − 115.06) / 6 ≈ 68pt each.
                val subW = if (n > 5) 0.22f * contentW else 0.28f * contentW
                val exW = (contentW - subW) / n
                // Wrap each header by word to at most 3 lines so it fits the narrow column.
                val wrapped = d.exams.map { wrapToWidth(it, headP, exW - 4f).take(3) }
                // Header height is 22pt, or 6 + 10 per line when taller; three lines give 36.
                val hh = maxOf(22f, 6f + (wrapped.maxOfOrNull { it.size } ?: 1) * 10f)

                c.drawRect(RectF(margin, y, margin + contentW, y + hh), headFill)
                c.drawRect(RectF(margin, y, margin + subW, y + hh), grid)
                c.drawText("Subject", margin + subW / 2f, y + hh / 2f + 3f, headP)
                wrapped.forEachIndexed { i, lines ->
                    val x0 = margin + subW + i * exW
                    c.drawRect(RectF(x0, y, x0 + exW, y + hh), grid)
                    // The header lines are centred vertically in the header height.
                    var ty = y + (hh - lines.size * 10f) / 2f + 8f
                    lines.forEach { c.drawText(it, x0 + exW / 2f, ty, headP); ty += 10f }
                }
                y += hh

                // Rows shrink to 16pt when there are more than eight subjects.
                val rh = if (d.subjects.size > 8) 16f else 18f
                // tableRow draws a subject cell and one cell per exam, all in the fixed row
                // height; the fill, when given, is drawn under the whole row first.
                fun tableRow(title: String, cells: List<String>, bold: Boolean, fill: Paint?) {
                    val lp = if (bold) boldL else cellL
                    val cp = if (bold) boldC else cellP
                    fill?.let { c.drawRect(RectF(margin, y, margin + contentW, y + rh), it) }
                    c.drawRect(RectF(margin, y, margin + subW, y + rh), grid)
                    val lines = wrapToWidth(title, lp, subW - 8f)
                    // Wrapped titles are moved up 4.5pt per extra line to stay centred. For
                    // example, two lines in an 18pt row have baselines at y + 7.5 and y + 16.5.
                    var ly = y + rh / 2f + 3f - ((lines.size - 1) * 4.5f)
                    lines.forEach { c.drawText(it, margin + 4f, ly, lp); ly += 9f }
                    cells.forEachIndexed { i, cell ->
                        val x0 = margin + subW + i * exW
                        c.drawRect(RectF(x0, y, x0 + exW, y + rh), grid)
                        // Cell values are centred without truncation, with the baseline nudge
                        // depending on the row height.
                        c.drawText(cell, x0 + exW / 2f, y + rh / 2f + (if (rh > 16f) 3.5f else 3f), cp)
                    }
                    y += rh
                }

                if (d.exams.isEmpty()) {
                    // With no exams, one placeholder row with no exam cells is shown, and the
                    // summary rows are skipped.
                    tableRow("No exam marks yet this session", emptyList(), false, null)
                }
                d.subjects.forEach { (s, cells) -> tableRow(s, cells, false, null) }
                if (d.exams.isNotEmpty()) {
                    tableRow("Total", d.totals, true, sumFill)
                    // A "-" percentage is left bare; any other value gets "%".
                    tableRow("Percentage", d.percents.map { if (it == "-") it else "$it%" }, true, sumFill)
                    tableRow("Division", d.divisions, true, sumFill)
                    tableRow("Rank in class", d.ranks, true, sumFill)
                }

                // --- Attendance ---
                y += 18f
                c.drawText("ATTENDANCE", margin, y, secP); y += 6f
                // For example, 180 of 200 days gives "90.0%". With zero working days, all three
                // boxes show "-".
                val pct = if (d.workingDays > 0) "%.1f%%".format(d.presentDays * 100.0 / d.workingDays) else "-"
                // Three equal boxes of about 174pt, each with a tinted label cell and a value cell
                // below it.
                val aw = contentW / 3f
                listOf("Working days" to (if (d.workingDays > 0) d.workingDays.toString() else "-"),
                    "Days present" to (if (d.workingDays > 0) d.presentDays.toString() else "-"),
                    "Attendance" to pct).forEachIndexed { i, (l, v) ->
                    val x = margin + i * aw
                    c.drawRect(RectF(x, y, x + aw, y + 18f), headFill)
                    c.drawRect(RectF(x, y, x + aw, y + 18f), grid)
                    c.drawText(l, x + aw / 2f, y + 12.5f, headP)
                    c.drawRect(RectF(x, y + 18f, x + aw, y + 38f), grid)
                    c.drawText(v, x + aw / 2f, y + 32f, boldC)
                }
                // The 56pt step covers the two 18pt and 20pt cells plus spacing.
                y += 56f

                // --- Result ---
                c.drawText("RESULT", margin, y, secP); y += 16f
                c.drawText("Overall percentage (average of the exams)", margin, y, label)
                // Values start 230pt in; a "-" overall percentage is shown without "%".
                c.drawText(if (d.overallPercent == "-") "-" else "${d.overallPercent}%", margin + 230f, y, value)
                y += 18f
                c.drawText("Remarks", margin, y, label)
                // Remarks wrap to the remaining width, 14pt per line; a blank remark prints "-".
                wrapToWidth(d.remark.ifBlank { "-" }, value, contentW - 230f).forEach { l ->
                    c.drawText(l, margin + 230f, y, value); y += 14f
                }

                // --- Signatures ---
                y += 12f
                c.drawText("Class Teacher's remarks", margin, y, label)
                c.drawLine(margin + 130f, y + 2f, pageWf - margin, y + 2f, grid)
                y += 22f
                c.drawLine(margin, y + 2f, pageWf - margin, y + 2f, grid)
                // The three signature lines are 120pt wide and centred in thirds at the fixed y
                // 782; the date sits at 812.
                val sy = 782f
                val sw = contentW / 3f
                listOf("Class Teacher", "Parent / Guardian", "Principal").forEachIndexed { i, t ->
                    val cx = margin + i * sw + sw / 2f
                    c.drawLine(cx - 60f, sy, cx + 60f, sy, grid)
                    c.drawText(t, cx, sy + 14f, signP)
                }
                c.drawText("Date: ${FlexibleDate.todayDisplay()}", margin, 812f, label)

                doc.finishPage(page)
            }
            writeAndUri(context, doc, "report_cards")
        } catch (e: Exception) {
            null
        }
    }

    /** Draws the table header row at the current y and advances y past it. */
    fun tableHeader(d: TablePrint, c: Ref.ObjectRef<Canvas>, margin: Float, y: Ref.FloatRef, contentW: Float,
        headFill: Paint, headP: Paint, widths: List<Float>, grid: Paint) {
        // Each header is wrapped to its column width minus 4, so headers must not outnumber
        // widths.
        val lines = d.headers.mapIndexed { i, h -> wrapToWidth(h, headP, widths[i] - 4f) }
        val rows = lines.maxOf { it.size }
        // The height is at least 22pt; three lines give 36.
        val hh = (6f + rows * 10f).coerceAtLeast(22f)
        c.element!!.drawRect(RectF(margin, y.element, margin + contentW, y.element + hh), headFill)
        var x = margin
        lines.forEachIndexed { i, ln ->
            c.element!!.drawRect(RectF(x, y.element, x + widths[i], y.element + hh), grid)
            // Each column's lines are centred vertically in the shared height.
            var ty = y.element + (hh - ln.size * 10f) / 2f + 8f
            ln.forEach { l -> c.element!!.drawText(l, x + widths[i] / 2f, ty, headP); ty += 10f }
            x += widths[i]
        }
        // y moves below the header so rows start under it.
        y.element += hh
    }

    /* ---------- Annual report ---------- */

    /** Annual report: header band, sections with paragraphs and tables, photo grid. */
    fun annualReport(context: Context, d: AnnualReport): Uri? = try {
        val doc = android.graphics.pdf.PdfDocument()
        // The Flow has already opened page 1 with its footer, and the green band is drawn over the
        // top 150pt of that page.
        val f = Flow(doc, d.collegeName)
        // green header band
        val green = Color.rgb(20, 90, 40)
        // The band covers the full page width; the name, address and title are drawn in white and
        // yellow over it.
        f.c.drawRect(0f, 0f, 595f, 150f, Paint().apply { color = green })
        val p = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true; color = Color.WHITE }
        // Half the page width, so centred text sits mid-page.
        f.c.drawText(d.collegeName.uppercase(), PAGE_W / 2f, 60f, Paint(p).apply { textSize = 20f; typeface = Typeface.DEFAULT_BOLD })
        f.c.drawText(d.collegeAddress, PAGE_W / 2f, 82f, Paint(p).apply { textSize = 11f })
        f.c.drawText("ANNUAL REPORT ${d.session}", PAGE_W / 2f, 122f,
            Paint(p).apply { textSize = 18f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(255, 215, 0) })
        // Sections start 20pt below the band.
        f.y = 170f

        d.sections.forEach { s ->
            f.heading(s.heading)
            s.paras.forEach { f.para(it) }
            // A section table is drawn only when it has rows, using the section's widths as
            // fractions of the content width.
            if (s.tableRows.isNotEmpty()) f.table(s.tableHead, s.tableRows, s.widths)
        }

        if (d.photos.isNotEmpty()) {
            f.heading("Glimpses of the year")
            val cols = 2
            val gap = 20f
            // Two photos per row, each (595 − 80 − 20) / 2 = 247.5pt wide.
            val cellW = (PAGE_W - 2 * f.margin - gap * (cols - 1)) / cols
            val cellH = 150f
            d.photos.chunked(cols).forEach { row ->
                f.need(cellH + 24f)
                row.forEachIndexed { i, ph ->
                    val left = f.margin + i * (cellW + gap)
                    val img = RectF(left, f.y + 4f, left + cellW, f.y + 4f + cellH)
                    val bmp = loadBitmap(context, ph.uri)
                    if (bmp != null) {
                        // Photos are stretched to the cell; a failed load leaves a pale
                        // placeholder rectangle.
                        f.c.drawBitmap(bmp, null, img, Paint().apply { isFilterBitmap = true })
                    } else {
                        f.c.drawRect(img, Paint().apply { color = Color.rgb(235, 240, 235) })
                    }
                    // The caption baseline is 12pt below the image bottom, truncated to the cell
                    // width.
                    f.c.drawText(fitText(ph.caption, Paint().apply { textSize = 9f }, cellW), left, f.y + cellH + 16f, Paint().apply { textSize = 9f; isAntiAlias = true })
                }
                // The Flow's y is moved past the whole row so later content starts below it.
                f.y += cellH + 24f
            }
        }
        // Flow.finish closes the last page, which must happen before writeAndUri writes the
        // document.
        f.finish()
        writeAndUri(context, doc, "annual_report")
    } catch (e: Exception) { null }

    /* ---------- Top performers poster ---------- */

    /** Single-page A4 toppers poster: header band, up to ten photo/name cards, pass line and stream lines. */
    fun toppersPoster(context: Context, d: ToppersPoster): Uri? = try {
        val doc = android.graphics.pdf.PdfDocument()
        // A single page with the same 595×842 size as PAGE_W and PAGE_H.
        val pageInfo = android.graphics.pdf.PdfDocument.PageInfo.Builder(595, 842, 1).create()
        val page = doc.startPage(pageInfo); val c = page.canvas
        val green = Color.rgb(20, 90, 40)
        val gold = Color.rgb(255, 215, 0)
        val center = Paint().apply { textAlign = Paint.Align.CENTER; isAntiAlias = true }

        // The header band covers the top 120pt across the full width.
        c.drawRect(0f, 0f, 595f, 120f, Paint().apply { color = green })
        c.drawText(d.collegeName.uppercase(), PAGE_W / 2f, 44f,
            Paint(center).apply { color = Color.WHITE; textSize = 20f; typeface = Typeface.DEFAULT_BOLD })
        c.drawText(d.collegeAddress, PAGE_W / 2f, 64f, Paint(center).apply { color = Color.WHITE; textSize = 11f })
        c.drawText("OUR TOPPERS — +2 BOARD EXAMINATION ${d.year}", PAGE_W / 2f, 100f,
            Paint(center).apply { color = gold; textSize = 17f; typeface = Typeface.DEFAULT_BOLD })

        var y = 140f
        // 2-column grid of top 10
        val cardW = 267.5f; val cardH = 100f
        // At most ten toppers, two per row. For example, index 7 is column 1, row 3, at left 303.5
        // and top 140 + 330 = 470.
        d.toppers.take(10).forEachIndexed { i, t ->
            val col = i % 2; val row = i / 2
            // Two 267.5pt cards with a 12pt gap between 24pt margins exactly fill the 595pt width.
            val left = 24f + col * (cardW + 12f); val top = y + row * (cardH + 10f)
            c.drawRoundRect(RectF(left, top, left + cardW, top + cardH), 8f, 8f,
                Paint().apply { style = Paint.Style.STROKE; color = Color.rgb(200, 200, 200); strokeWidth = 1f })
            // The photo slot is 74×80, and the image is stretched into it.
            val img = RectF(left + 10f, top + 10f, left + 84f, top + cardH - 10f)
            val bmp = loadBitmap(context, t.photoUri)
            // A missing photo leaves a pale placeholder in the slot.
            if (bmp != null) c.drawBitmap(bmp, null, img, Paint().apply { isFilterBitmap = true })
            else c.drawRect(img, Paint().apply { color = Color.rgb(235, 240, 235) })
            val tx = left + 96f
            c.drawText(rankLabel(t.rank), tx, top + 26f, Paint().apply { color = green; textSize = 16f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true })
            // Names are truncated to the space right of the photo.
            c.drawText(fitText(t.name, Paint().apply { textSize = 13f }, cardW - 106f), tx, top + 46f,
                Paint().apply { textSize = 13f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true })
            c.drawText(t.stream, tx, top + 62f, Paint().apply { textSize = 11f; color = Color.DKGRAY; isAntiAlias = true })
            c.drawText("${Insights.fmtNum(t.percent)}%", tx, top + 88f,
                Paint().apply { textSize = 22f; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(180, 30, 30); isAntiAlias = true })
        }
        // y moves past all five card rows to 708 even when fewer toppers are shown, so the pass
        // line position is fixed.
        y += 5 * (cardH + 10f) + 18f
        c.drawText(d.passLine, PAGE_W / 2f, y, Paint(center).apply { textSize = 14f; typeface = Typeface.DEFAULT_BOLD })
        // Each stream line goes 18pt below the previous one; the closing message stays at 812
        // whatever their number.
        d.streamLines.forEach { l -> y += 18f; c.drawText(l, PAGE_W / 2f, y, Paint(center).apply { textSize = 11f; color = Color.DKGRAY }) }
        c.drawText("Congratulations to all our students!", PAGE_W / 2f, 812f,
            Paint(center).apply { textSize = 13f; color = green; typeface = Typeface.DEFAULT_BOLD })

        doc.finishPage(page)
        writeAndUri(context, doc, "toppers")
    } catch (e: Exception) { null }

    /** English ordinal label for a rank, e.g. 1st, 2nd, 11th, 23rd. */
    fun rankLabel(r: Int) = "$r" + when {
        // The 11 to 13 check comes first so 11, 12, 13 and 111 get "th", while 21 gives "st" and
        // 102 gives "nd". Zero gives "0th". Kotlin's remainder keeps the sign, so −1 falls to
        // "th".
        r % 100 in 11..13 -> "th"; r % 10 == 1 -> "st"; r % 10 == 2 -> "nd"
        r % 10 == 3 -> "rd"; else -> "th"
    }

    /**
     * Ref-holder version of yearReportCards' info line: values start 100pt in, are truncated to
     * the width minus 100, and a blank value prints "-".
     */
    private fun yearReportCardsInfo(
        c: Canvas, margin: Float, y: Ref.FloatRef, label: Paint, value: Paint,
        infoW: Float, l: String, v: String
    ) {
        c.drawText(l, margin, y.element + 10f, label)
        c.drawText(fitText(v.ifBlank { "-" }, value, infoW - 100f), margin + 100f, y.element + 10f, value)
        y.element += 18f
    }

    /**
     * Ref-holder version of yearReportCards' tableRow that truncates the subject name to one line
     * instead of wrapping it, and truncates each cell. Baselines sit 5pt above the row bottom.
     */
    private fun yearReportCardsTableRow(
        c: Canvas, margin: Float, y: Ref.FloatRef, subjW: Float, rowH: Float, grid: Paint,
        boldL: Paint, cellL: Paint, contentW: Float, exW: Float, boldC: Paint, cellP: Paint,
        name: String, cells: List<String>, bold: Boolean, fill: Paint?
    ) {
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
        // The previous page is finished only if there is one, so the first call works with an
        // empty holder.
        page.element?.let { doc.finishPage(it) }
        pageNo.element++
        page.element = doc.startPage(PdfDocument.PageInfo.Builder(pw, ph, pageNo.element).create())
        c.element = page.element!!.canvas
        // The page number is stamped 14pt from the bottom before any content.
        c.element.drawText("Page ${pageNo.element}", pw / 2f, ph - 14f, smallP)
        y.element = margin
        // Only page 1 gets the uppercased college, title and optional subtitle; every page gets
        // the column header through tableHeader.
        if (pageNo.element == 1) {
            y.element += 12f
            c.element.drawText(table.collegeName.uppercase(), pw / 2f, y.element, collegeP); y.element += 17f
            c.element.drawText(table.title.uppercase(), pw / 2f, y.element, titleP)
            if (table.subtitle.isNotBlank()) { y.element += 14f; c.element.drawText(table.subtitle, pw / 2f, y.element, subP) }
            y.element += 10f
        }
        tableHeader(table, c, margin, y, contentW, headFill, headP, widths, grid)
    }

    /**
     * Declares IOException so Java callers see that writing can fail; the Kotlin callers catch it
     * in their own try blocks.
     */
    @Throws(IOException::class)
    fun writeAndUri(context: Context, doc: PdfDocument, base: String): Uri {
        // Exports go to cacheDir/exports, created if missing; the FileProvider's shared paths must
        // include this folder for the Uri to resolve.
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The name is the base plus the current milliseconds, for example
        // fee_receipt_<millis>.pdf.
        val out = File(dir, "${base}_${System.currentTimeMillis()}.pdf")
        // The document is closed here, even when the write fails, so callers must not draw on or
        // write it again.
        try { FileOutputStream(out).use { doc.writeTo(it) } } finally { doc.close() }
        // The returned content Uri is what callers pass on for sharing or viewing.
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    }

    /** Loads a downsampled bitmap from an http(s) URL or a content uri; null if missing or unreadable. */
    internal fun loadBitmap(context: Context, uri: String?): Bitmap? {
        // Null or blank uris return null before any I/O.
        if (uri.isNullOrBlank()) return null
        return try {
            // Any uri starting with "http" (including https) is read over the network, blocking
            // the calling thread until the whole body is in memory. Other values are treated as
            // content uris.
            val bytes = (if (uri.startsWith("http")) URL(uri).openStream()
            else context.contentResolver.openInputStream(Uri.parse(uri)))?.use { it.readBytes() } ?: return null
            // The first pass reads only the dimensions into opts, without allocating pixels.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            var sample = 1
            // The sample size doubles while the longest side halved again stays at 1200 or more.
            // For example, a 4000px side gives 2 (decoded to 2000px), 2400 gives 2, and 2399 stays
            // at 1. Undecodable bytes report no size, keep 1, and the second decode returns null.
            while (maxOf(opts.outWidth, opts.outHeight) / (sample * 2) >= 1200) sample *= 2
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (_: Exception) { null }
    }

    // ── Admission form ────────────────────────────────────────────────────────

    data class AdmissionFormPrint(
        val collegeName: String, val collegeAddress: String,
        val title: String, val applicant: String,
        val blocks: List<PrintBlock>
    )

    // ── Admit card ────────────────────────────────────────────────────────────

    data class AdmitCard(
        val studentName: String, val fatherName: String, val motherName: String,
        val gender: String, val dob: String, val photoUri: String?,
        val subjects: List<Pair<String, String>>
    )

    /**
     * Fields shared by every admit card in one export; the exam name goes into each card's title.
     */
    data class AdmitCardBatch(
        val collegeName: String, val collegeAddress: String, val examName: String,
        val cards: List<AdmitCard>
    )

    // ── Annual report ─────────────────────────────────────────────────────────

    data class AnnualReport(
        val collegeName: String, val collegeAddress: String, val session: String,
        val sections: List<AnnualSection>,
        val photos: List<AnnualPhoto>
    )

    /**
     * A photo with no uri or one that fails to load is drawn as a pale placeholder by
     * annualReport.
     */
    data class AnnualPhoto(val caption: String, val uri: String?)

    // Part of the DocPdf object: its nested data holders and the Flow class, which lays out
    // text, headings and tables across PDF pages. These members are declared elsewhere in the
    // object and are used here:
    // fun fitText(text: String, paint: Paint, maxWidth: Float): String
    // fun wrapToWidth(text: String, paint: Paint, maxW: Float): List<String>
    /** One section of an annual document: a heading, paragraphs and an optional table. */
    data class AnnualSection(
        val heading: String,
        val paras: List<String>,
        val tableHead: List<String> = emptyList(),
        val tableRows: List<List<String>> = emptyList(),
        val widths: List<Float> = emptyList()
    )

    /**
     * drawCertificate reads only the title, body, place, date, letterhead and photoUri fields; the
     * college fields are private here.
     */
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

    /**
     * Every value is already formatted text, and the builder adds only prefixes such as "Rs" and
     * "Date".
     */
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

    /**
     * Lays out flowing content down A4 pages. heading, para and table each call need before
     * drawing, need opens a new page when the next piece would pass 802, and newPage finishes the
     * previous page and stamps a footer. page and y are public so callers can draw on the current
     * page and move the cursor, and finish must be called once at the end.
     */
    class Flow(private val doc: PdfDocument, private val college: String) {
        private val pageW = PAGE_W            // A4 portrait @72dpi
        private val pageH = PAGE_H
        val margin = 40f
        // Starting at 0 tells newPage not to finish anything on its first call.
        private var pageNo = 0
        lateinit var page: PdfDocument.Page
        var y = 0f
        // The first page is opened during construction, so c and page are usable immediately.
        init { newPage() }
        fun newPage() {
            if (pageNo > 0) doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
            val c = page.canvas
            // Footer with the page number
            val hp = Paint().apply { textSize = 8f; color = Color.GRAY; textAlign = Paint.Align.CENTER; isAntiAlias = true }
            // The footer is drawn when the page opens, 20pt from the bottom, below the 802 content
            // limit.
            c.drawText("$college — page $pageNo", pageW / 2f, pageH - 20f, hp)
            y = margin
        }
        // The limit is 40pt above the page bottom (802), leaving the footer clear.
        fun need(h: Float) { if (y + h > pageH - 40f) newPage() }
        // The getter returns the current page's canvas. Callers should read c again after anything
        // that may call need, because a held Canvas would belong to a finished page.
        val c: Canvas get() = page.canvas
        /** A bold section heading. */
        fun heading(text: String, size: Float = 14f) {
            // A 14pt heading reserves 30pt, places its baseline 20pt down, then adds 6pt after.
            need(10f + size + 6f); y += size + 6f
            val p = Paint().apply { textSize = size; typeface = Typeface.DEFAULT_BOLD; color = Color.rgb(20, 90, 40); isAntiAlias = true }
            page.canvas.drawText(text, margin, y, p)
            y += 6f
        }
        /** A paragraph that wraps to the page width. */
        fun para(text: String, size: Float = 10.5f, color: Int = Color.BLACK) {
            val p = Paint().apply { textSize = size; this.color = color; isAntiAlias = true }
            val maxW = pageW - 2 * margin
            // Explicit newlines start new lines, and each piece is wrapped to the 515pt content
            // width.
            val lines = text.split('\n').flatMap { wrapToWidth(it, p, maxW) }
            for (ln in lines) {
                // Each line checks for size + 4 and then advances size + 3.
                need(size + 4f); y += size + 3f
                page.canvas.drawText(ln, margin, y, p)
            }
            y += 3f
        }
        /** A grid table. widths are fractions of the content width. */
        fun table(headers: List<String>, rows: List<List<String>>, widths: List<Float>) {
            val content = pageW - 2 * margin
            // runningFold gives the left edge of each column. For example, widths 0.5 and 0.5 on
            // 515pt give [40, 297.5, 555].
            val x = widths.runningFold(margin) { acc, w -> acc + w * content }
            val hp = Paint().apply { textSize = 9f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true }
            val cp = Paint().apply { textSize = 9f; isAntiAlias = true }
            val line = Paint().apply { color = Color.rgb(210, 210, 210) }
            // The header is a nested function so it can be redrawn after each page break.
            fun drawHeader() {
                // Reserves 18pt, puts the header baseline 13pt down, with the rule 4pt below.
                need(18f); y += 13f
                headers.forEachIndexed { i, h ->
                    c.drawText(fitText(h, hp, widths[i] * content - 4f), x[i] + 2f, y, hp)
                }
                y += 4f
                c.drawLine(margin, y, pageW - margin, y, line)
            }
            drawHeader()
            rows.forEach { r ->
                if (y + 15f > pageH - 40f) { newPage(); drawHeader() }
                y += 13f
                r.forEachIndexed { i, v ->
                    // Cells beyond the given column widths are skipped
                    if (i < widths.size) {
                        c.drawText(fitText(v, cp, widths[i] * content - 4f), x[i] + 2f, y, cp)
                    }
                }
                // Each row is 16pt: 13 to its baseline and 3 to its rule.
                y += 3f
                c.drawLine(margin, y, pageW - margin, y, line)
            }
            // An 8pt gap follows the table.
            y += 8f
        }
        // Finishes the current page; the Flow must not draw afterwards, and the document still has
        // to be written by the caller.
        fun finish() { doc.finishPage(page) }
    }

    // Nested data holders for printable documents: invigilation sheets, mark sheets,
    // merit certificates, poster toppers, report cards, report batches, report data
    // and report sections.
    // A titled block of rows within a report.
    data class RptSection(
        val title: String,
        val rows: List<Pair<String, String>>,
        val columns: Int = 1
    )

    // A report: college header, heading, sections and tables.
    data class ReportData(
        val collegeName: String,
        val collegeAddress: String,
        val photoUri: String?,
        val heading: String,
        val sections: List<RptSection>,
        val tables: List<RptTable>
    )

    // Report-card data for one student.
    data class ReportCard(
        val name: String,
        val rollNo: String,
        val className: String,
        val photoUri: String?,
        val subjects: List<List<String>>,
        val total: String,
        val outOf: String,
        val percent: String,
        val division: String,
        val result: String,
        val rank: Int,
        val classSize: Int
    )

    // A batch of report cards sharing one college, exam and group.
    data class ReportCardBatch(
        val collegeName: String,
        val collegeAddress: String,
        val examName: String,
        val groupLabel: String,
        val cards: List<ReportCard>
    )

    // Mark sheet for one student: header, subject rows and result.
    data class MarkSheetData(
        val collegeName: String,
        val collegeAddress: String,
        val photoUri: String?,
        val examName: String,
        val studentName: String,
        val rollNo: String,
        val admNo: String,
        val classStream: String,
        val subjects: List<List<String>>,
        val total: String,
        val outOf: String,
        val percent: String,
        val result: String
    )

    /**
     * Every row is expected to have no more cells than there are columns, since report places
     * cells by index across equal-width columns.
     */
    data class RptTable(
        val title: String,
        val columns: List<String>,
        val rows: List<List<String>>
    )

    // Invigilation duty chart for printing.
    data class InvigilationPrint(
        val collegeName: String,
        val title: String,
        val rows: List<List<String>>,
        val counts: List<List<String>>
    )

    // ── Merit certificate ──
    data class MeritCert(
        val heading: String,
        val body: String,
        val date: String
    )

    // ── Topper entry for a poster ──
    data class PosterTopper(
        val rank: Int,
        val name: String,
        val stream: String,
        val percent: Double,
        val photoUri: String?
    )

    // Holds only plain value types. Every text field is a String, so callers format dates and numbers
    // before building these.
    // --- Printable data models --------------------------------------------

    data class TimeTableRow(val date: String, val weekday: String, val subject: String)

    /**
     * scopeLabel and examName share the subtitle line and are dropped individually when blank.
     */
    data class TimeTableData(
        val collegeName: String,
        val collegeAddress: String,
        val title: String,
        val examName: String,
        val scopeLabel: String,
        val rows: List<TimeTableRow>,
    )

    /**
     * capacity appears only in the room caption as "used of capacity"; no seat limit is applied
     * here.
     */
    data class SeatingRoom(val roomName: String, val capacity: Int, val seats: List<SeatRow>)
    /**
     * seat is printed in the Bench column, and group in the last column (extended with the room
     * name in the master list).
     */
    data class SeatRow(val seat: String, val rollNo: String, val name: String, val group: String)

    /**
     * Rooms are printed in list order after the master list, and unseated students come last.
     */
    data class SeatingPlanPrint(
        val collegeName: String,
        val collegeAddress: String,
        val examName: String,
        val rooms: List<SeatingRoom>,
        val unseated: List<SeatRow>,
    )

    /**
     * weights are normalised by their sum, so any positive proportions work. leftAligned holds the
     * column indices drawn left-aligned.
     */
    data class TablePrint(
        val collegeName: String,
        val title: String,
        val subtitle: String,
        val headers: List<String>,
        val rows: List<List<String>>,
        val weights: List<Float>,
        val leftAligned: Set<Int>,  // columns to left-align
        val landscape: Boolean,
    )

    /**
     * A blank refNo prints "—" in the Ref row and "Notice" on continuation pages, and a blank
     * signerTitle becomes "Principal".
     */
    data class StaffNoticePrint(
        val collegeName: String,
        val collegeAddress: String,
        val collegePhone: String,
        val collegeEmail: String,
        val refNo: String,
        val date: String,
        val audience: String,
        val subject: String,
        val body: String,
        val signerName: String,
        val signerTitle: String,
    )

    /**
     * Only the first ten toppers are drawn; passLine and streamLines are printed as given below
     * the grid.
     */
    data class ToppersPoster(
        val collegeName: String,
        val collegeAddress: String,
        val year: String,
        val toppers: List<PosterTopper>,
        val passLine: String,
        val streamLines: List<String>,
    )
}
