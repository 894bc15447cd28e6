package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.sollelor.juniorcollege.R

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
        return try {
            val doc = PdfDocument()
            val res = context.resources
            // A logo or signature that fails to decode becomes null, and the card is drawn without
            // it instead of failing the whole batch.
            val logo = runCatching { BitmapFactory.decodeResource(res, R.drawable.logo_sollelor) }.getOrNull()
            val sign = runCatching { BitmapFactory.decodeResource(res, R.drawable.principal_signature) }.getOrNull()
            // Each page is 243×153 points, which is 3.375×2.125 inches at 72 points per inch. Page
            // numbers are 1-based. An empty list still reaches writeAndUri with no pages.
            cards.forEachIndexed { i, card ->
                val page = doc.startPage(
                    PdfDocument.PageInfo.Builder(243, 153, i + 1).create()
                )
                drawIdCard(context, page.canvas, card, collegeName, collegeAddress, logo, sign)
                doc.finishPage(page)
            }
            writeAndUri(context, doc, "id_cards")
        } catch (e: Exception) {
            null
        }
    }

    fun drawIdCard(
        context: Context,
        c: Canvas,
        d: IdCardData,
        college: String,
        address: String,
        logo: Bitmap?,
        sign: Bitmap?,
    ) {
        val W = 243f
        val H = 153f

        val orange = Color.rgb(247, 148, 29)
        val deepOrange = Color.rgb(241, 101, 34)
        val blue = Color.rgb(28, 87, 165)
        val ink = Color.rgb(20, 20, 20)

        val condensed = Typeface.create("sans-serif-condensed", Typeface.BOLD)
        val condensedPlain = Typeface.create("sans-serif-condensed", Typeface.NORMAL)

        c.drawColor(Color.WHITE)

        // Watermark logo behind everything, large and very faint. Scaled by width.
        if (logo != null) {
            val wmW = 82f
            // The multiplication happens in float before the division, so the aspect ratio isn't
            // lost to integer division.
            val wmH = wmW * logo.height / logo.width
            val wmRect = RectF(58f, 40f, 58f + wmW, 40f + wmH)
            // Alpha 30 of 255 is roughly 12% opacity.
            val wmPaint = Paint().apply { alpha = 30; isFilterBitmap = true }
            c.drawBitmap(logo, null, wmRect, wmPaint)
        }

        // ---- Header banner
        val headerH = 30f
        c.drawRect(0f, 0f, W, headerH,
            Paint().apply { shader = LinearGradient(0f, 0f, 0f, headerH, orange, deepOrange, Shader.TileMode.CLAMP) })
        if (logo != null) {
            val logoW = 26f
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
        val budgetW = W - 34f - 4f
        // The scale only shrinks, never stretches. A 250pt-wide title gets 205/250 = 0.82. An
        // empty name measures 0, and the resulting Infinity is capped to 1.
        titleP.textScaleX = (budgetW / titleP.measureText(headerText)).coerceAtMost(1f)
        val titleX = 34f + budgetW / 2
        val titleY = 15.5f
        // The copy inherits the shrunk textScaleX, so the white halo matches the fill. It is drawn
        // first so the blue fill sits on top.
        val outline = Paint(titleP).apply {
            style = Paint.Style.STROKE; strokeWidth = 1.6f; color = Color.WHITE
            strokeJoin = Paint.Join.ROUND
        }
        c.drawText(headerText, titleX, titleY, outline)
        c.drawText(headerText, titleX, titleY, titleP)

        val addrP = Paint().apply {
            typeface = condensed; textSize = 8f; color = ink
            isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        c.drawText(fitText(address.uppercase(), addrP, budgetW),
            titleX, 26f, addrP)

        // ---- Photo box ----------------------------------------------------
        // Cover-cropped to the box's aspect.
        val photo = RectF(186f, 35f, 228f, 89f)
        loadBitmap(context, d.photoUri)?.let { bmp ->
            val dstAspect = photo.width() / photo.height()
            // Cover-crop to the box aspect (42/54 ≈ 0.778). A 1000×1000 photo keeps Rect(111, 0,
            // 888, 1000). A taller photo keeps its top rows rather than a centred slice, so
            // 600×1000 keeps Rect(0, 0, 600, 771).
            val src = if (bmp.width.toFloat() / bmp.height > dstAspect) {
                val sw = (bmp.height * dstAspect).toInt()
                Rect((bmp.width - sw) / 2, 0, (bmp.width + sw) / 2, bmp.height)
            } else {
                val sh = (bmp.width / dstAspect).toInt()
                Rect(0, 0, bmp.width, sh.coerceAtMost(bmp.height))
            }
            c.drawBitmap(bmp, src, photo, Paint().apply { isFilterBitmap = true })
        }
        c.drawRect(photo, Paint().apply { style = Paint.Style.STROKE; strokeWidth = 1.2f; color = Color.BLACK })

        // ---- "SESSION ..." rotated beside the photo's right edge ----------
        if (d.session.isNotBlank()) {
            val sessionP = Paint().apply {
                typeface = condensed; textSize = 9f; color = ink
                isAntiAlias = true; textAlign = Paint.Align.CENTER
            }
            // Rotated -90° about (238, 70), so the text reads bottom-to-top. The baseline sits
            // 3.2pt below the pivot to centre the caps on it. save/restore keeps the rotation off
            // later drawing.
            c.save(); c.rotate(-90f, 238f, 70f)
            c.drawText("SESSION ${d.session}", 238f, 73.2f, sessionP)
            c.restore()
        }

        // ---- Field rows ---------------------------------------------------
        val label = Paint().apply { typeface = condensedPlain; textSize = 9f; color = ink; isAntiAlias = true }
        val value = Paint().apply { typeface = condensedPlain; textSize = 9f; color = ink; isAntiAlias = true }
        val lx = 5f
        val colon = 57f
        val vx = 61f
        // 121pt of value width, stopping short of the photo box at x=186.
        val vmax = 182f - vx
        var y = 41f

        fun row(lbl: String, v: String) {
            c.drawText(lbl, lx, y, label); c.drawText(":", colon, y, label)
            var txt = v.uppercase(); if (txt.isBlank()) txt = "-"
            // Compress glyphs before dropping characters, so long names stay whole.
            value.textScaleX = (vmax / value.measureText(txt)).coerceIn(0.72f, 1f)
            c.drawText(fitText(txt, value, vmax), vx, y, value)
            // Reset so the next row measures its text at natural width before choosing its own
            // scale.
            value.textScaleX = 1f
            y += 12.5f
        }
        row("Name", d.name)
        row("Father's Name", d.fatherName)
        row("Roll No.", d.rollNo)
        row("D.O.B.", FlexibleDate.toDisplay(d.dob))
        row("Stream", d.stream)
        // Address wraps onto at most two lines, so it carries its own
        // multi-line drawing instead of going through row().
        c.drawText("Address", lx, y, label); c.drawText(":", colon, y, label)
        // Lines past the second are dropped.
        val addrLines = wrapToWidth(d.address.uppercase().ifBlank { "-" }, value, vmax).take(2)
        // y advances per drawn line, so a one-line address moves Contact up from 128.5 to 116.
        addrLines.forEach { line -> c.drawText(fitText(line, value, vmax), vx, y, value); y += 12.5f }
        row("Contact", d.contact)

        // ---- Swoosh: orange wedge + blue band against the bottom edge -----
        val swoosh = Path().apply {
            moveTo(150f, H)
            quadTo(205f, H - 6f, W, H - 34f)
            lineTo(W, H); close()
        }
        c.drawPath(swoosh, Paint().apply { color = orange; isAntiAlias = true })
        val band = Path().apply {
            // Blue band along the wedge's curved edge.
            moveTo(150f, H)
            quadTo(205f, H - 6f, W, H - 34f)
            // The band reuses the wedge's curve as its lower edge. It is drawn after the wedge so
            // it covers that edge.
            lineTo(W, H - 40f)
            quadTo(200f, H - 12f, 135f, H)
            close()
        }
        c.drawPath(band, Paint().apply { color = blue; isAntiAlias = true })

        // ---- Principal signature + name, bottom-right ---------------------
        if (sign != null) {
            val signW = 42f
            val signH = signW * sign.height / sign.width
            // Bottom-anchored just above the "Principal" line.
            val sigRect = RectF(194f, 133f - signH, 194f + signW, 133f)
            c.drawBitmap(sign, null, sigRect, Paint().apply { isFilterBitmap = true })
        }
        val principalP = Paint().apply {
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC)
            textSize = 9.5f; color = ink; isAntiAlias = true; textAlign = Paint.Align.CENTER
        }
        c.drawText("Principal", 216f, 146f, principalP)

        // ---- Valid-upto, bottom-left --------------------------------------
        if (d.validUpto.isNotBlank()) {
            val vp = Paint().apply { typeface = condensedPlain; textSize = 6.5f; color = ink; isAntiAlias = true }
            c.drawText("Valid upto ${d.validUpto}", lx, 147f, vp)
        }
    }

    // ---- Certificate photo ---------------------------------------------

    /** Center-crops the student photo to 4:5 and scales it to 400×500. */
    fun certificatePhoto(context: Context, uri: String?): Bitmap? {
        val src = loadBitmap(context, uri) ?: return null
        val aspect = 0.8f // 4:5
        var w = src.width
        var h = src.height
        // Unlike the ID photo, both axes crop centred. For 3000×4000: h = 3750, offset (4000 −
        // 3750)/2 = 125.
        if (w.toFloat() / h > aspect) w = (h * aspect).toInt() else h = (w / aspect).toInt()
        val cropped = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, w, h)
        // The output is always 400×500, so smaller sources are upscaled.
        return Bitmap.createScaledBitmap(cropped, 400, 500, true)
    }

}
