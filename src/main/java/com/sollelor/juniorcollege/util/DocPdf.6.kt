package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface

object DocPdf {

    fun drawAdmitCard(
        context: Context, c: Canvas, d: AdmitCard, b: AdmitCardBatch, logo: Bitmap,
        x: Float, y: Float, w: Float, h: Float
    ) {
        val border = Paint().apply {
            style = Paint.Style.STROKE; strokeWidth = 1.5f; color = Color.DKGRAY
        }
        c.drawRect(RectF(x, y, x + w, y + h), border)

        var top = y + 12f
        // Header — college name/logo centre, address below
        val bottom = drawHeader(c, logo, x + 14f, top, w - 28f, b.collegeName, b.collegeAddress, logoSize = 40f, nameSize = 12f, addrSize = 8.5f)
        top = bottom + 4f
        // Rule under header
        c.drawLine(x + 10f, top, x + w - 10f, top, border)

        // Title bar
        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = 0.08f; textAlign = Paint.Align.CENTER
        }
        // Blank parts are dropped so a missing exam name leaves no stray separator.
        val titleStr = listOf("ADMIT CARD", b.examName).filter { it.isNotBlank() }.joinToString("  —  ")
        c.drawText(titleStr, x + w / 2, top + 16f, title)
        top += 26f

        // Main row: photo (right) + student details (left)
        val photoW = 88f; val photoH = 108f
        val photoX = x + w - photoW - 16f; val photoY = top
        val photoRect = RectF(photoX, photoY, photoX + photoW, photoY + photoH)
        c.drawRect(photoRect, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
        // The bitmap is scaled into photoRect without keeping its aspect ratio. If there is no
        // bitmap, a "Photo" placeholder is drawn instead.
        loadBitmap(context, d.photoUri)?.let { bmp ->
            c.drawBitmap(bmp, null, photoRect, Paint(Paint.FILTER_BITMAP_FLAG))
        } ?: run {
            val ph = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY; textAlign = Paint.Align.CENTER }
            c.drawText("Photo", photoRect.centerX(), photoRect.centerY(), ph)
        }

        // Details column
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY }
        val value = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        var ry = top + 10f
        fun row(l: String, v: String) {
            c.drawText(l, x + 16f, ry, label); ry += 12f
            // A blank value is drawn as "-" so each row keeps its label-value pair.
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
        c.drawText(if (dobStr.isBlank()) "-" else dobStr, x + 16f + halfW, ry, value); ry += 18f

        // Subjects row (under photo) — grid of subject + date
        val subTop = maxOf(ry + 6f, top + photoH + 14f)
        val cols = 3; val rows = 2
        val gx = x + 16f; val gy = subTop; val gw = w - 32f
        val cellW = gw / cols; val cellH = 34f
        val cellP = Paint().apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
        val subP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        val dtP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.DKGRAY }
        // This sets the shared label paint to the values it already has, so the labels drawn
        // earlier and later look the same.
        c.drawText("SUBJECTS & DATES", gx, gy - 4f, label.apply { textSize = 8f; color = Color.GRAY })
        // The grid always has six boxes. Missing subjects leave empty boxes, and subjects past the
        // sixth are not drawn.
        for (i in 0 until cols * rows) {
            val cx = gx + (i % cols) * cellW
            val cy = gy + (i / cols) * cellH
            // The 4f taken off the width and height leaves a gap between neighbouring cells.
            c.drawRect(RectF(cx, cy, cx + cellW - 4f, cy + cellH - 4f), cellP)
            d.subjects.getOrNull(i)?.let { (sub, dt) ->
                c.drawText(sub.take(20), cx + 5f, cy + 13f, subP)
                // A blank date is shown as "date: —", and any other date goes through
                // FlexibleDate.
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

    fun drawReportCard(
        context: Context, c: Canvas, d: ReportCard, b: ReportCardBatch, logo: Bitmap,
        x: Float, y: Float, w: Float, h: Float
    ) {
        val border = Paint().apply {
            style = Paint.Style.STROKE; strokeWidth = 1.5f; color = Color.DKGRAY
        }
        c.drawRect(RectF(x, y, x + w, y + h), border)

        var top = y + 12f
        val bottom = drawHeader(c, logo, x + 14f, top, w - 28f, b.collegeName, b.collegeAddress, logoSize = 40f, nameSize = 12f, addrSize = 8.5f)
        top = bottom + 4f
        c.drawLine(x + 10f, top, x + w - 10f, top, border)

        val title = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10.5f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = 0.06f; textAlign = Paint.Align.CENTER
        }
        // Blank parts are dropped so missing exam or group names leave no stray separators.
        val titleStr = listOf("PROGRESS REPORT", b.examName, b.groupLabel).filter { it.isNotBlank() }.joinToString("  •  ")
        c.drawText(titleStr, x + w / 2, top + 16f, title)
        top += 30f

        // Student info row: name/roll on left, photo box on right
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f; color = Color.GRAY }
        val value = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        c.drawText("Name", x + 16f, top, label)
        c.drawText(d.name.ifBlank { "-" }, x + 16f, top + 12f, value)
        c.drawText("Roll ${d.rollNo.ifBlank { "-" }}   •   ${d.className}", x + 16f, top + 28f, Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9f; color = Color.DKGRAY })
        val photoW = 76f; val photoH = 88f
        val photoX = x + w - photoW - 16f; val photoY = top - 4f
        val photoRect = RectF(photoX, photoY, photoX + photoW, photoY + photoH)
        c.drawRect(photoRect, Paint().apply { style = Paint.Style.STROKE; color = Color.GRAY })
        // Unlike the admit card, a missing photo leaves only the empty outline.
        loadBitmap(context, d.photoUri)?.let { bmp -> c.drawBitmap(bmp, null, photoRect, Paint(Paint.FILTER_BITMAP_FLAG)) }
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
        // At most eight rows are drawn, each advancing 19f, so the table takes at most 152f.
        for ((sub, mk, mx) in d.subjects.take(8)) {
            c.drawText(sub.take(28), cSub, top, cellP)
            c.drawText(mk, cMarks, top, cellP)
            c.drawText(mx, cMax, top, cellP)
            top += 6f
            c.drawLine(x + 14f, top, x + w - 14f, top, thinP)
            top += 13f
        }
        top += 4f
        // Totals
        val totP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 9.5f; typeface = Typeface.DEFAULT_BOLD; color = Color.BLACK }
        c.drawText("TOTAL", cSub, top, totP); c.drawText("${d.total} / ${d.outOf}", cMarks, top, totP)
        top += 15f
        c.drawText("PERCENTAGE", cSub, top, totP); c.drawText("${d.percent}%", cMarks, top, totP)
        top += 15f
        c.drawText("DIVISION", cSub, top, totP); c.drawText(d.division, cMarks, top, totP)
        top += 15f
        c.drawText("RESULT", cSub, top, totP); c.drawText(d.result, cMarks, top, totP)
        top += 15f
        // The rank line is drawn only when rank is positive, and no space is reserved for it
        // otherwise.
        if (d.rank > 0) { c.drawText("RANK", cSub, top, totP); c.drawText("${d.rank} of ${d.classSize}", cMarks, top, totP) }

        // Signatures
        val sigY = y + h - 14f
        val sigP = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8.5f; color = Color.BLACK }
        c.drawLine(x + 20f, sigY - 12f, x + 140f, sigY - 12f, border)
        c.drawText("Class Teacher", x + 44f, sigY, sigP)
        c.drawLine(x + w - 160f, sigY - 12f, x + w - 20f, sigY - 12f, border)
        c.drawText("Principal", x + w - 100f, sigY, sigP)
    }

}
