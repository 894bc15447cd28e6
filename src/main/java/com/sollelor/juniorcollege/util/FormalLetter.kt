package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * A staff letter of [Letters] (appointment, experience, relieving, salary, NOC) printed as a PDF,
 * a JPG or a Word file. The body is one line per paragraph with a leading mark:
 * "=" a centred, underlined heading · ">" the subject line · "~" a justified paragraph ·
 * "#n" numbered point n · "" an empty line · anything else a plain line. "**...**" sets a part in
 * bold. The style sets the type size: an appointment letter is long, the others are short.
 */
enum class FormalLetter(private val size: Float, private val lineGap: Float) {
    APPOINTMENT(11f, 1.5f),
    EXPERIENCE(13f, 1.75f);

    private class Placed(val text: String, val x: Float, val bold: Boolean)
    private class Line(val words: List<Placed>, val height: Float, val underline: Boolean = false, val heading: Boolean = false)

    /** The letter as an A4 PDF (more pages when it runs long); null when it could not be made. */
    fun pdf(context: Context, body: String, file: String, letterhead: Boolean): Uri? = try {
        val doc = PdfDocument()
        pages(body, letterhead).forEachIndexed { i, lines ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(PAGE_W, PAGE_H, i + 1).create())
            draw(page.canvas, lines, top(i, letterhead))
            doc.finishPage(page)
        }
        DocPdf.writeAndUri(context, doc, file)
    } catch (e: Exception) { null }

    /** The letter as one JPG, its pages one under another at 2.5 × 72 dpi. */
    fun jpg(context: Context, body: String, file: String, letterhead: Boolean): Uri? = try {
        val pages = pages(body, letterhead)
        val scale = 2.5f
        val bmp = Bitmap.createBitmap((PAGE_W * scale).toInt(), (PAGE_H * scale * pages.size).toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp).apply { drawColor(Color.WHITE); scale(scale, scale) }
        pages.forEachIndexed { i, lines ->
            c.save(); c.translate(0f, (PAGE_H * i).toFloat())
            draw(c, lines, top(i, letterhead))
            c.restore()
        }
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        val out = File(dir, "${file}_${System.currentTimeMillis()}.jpg")
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        bmp.recycle()
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    } catch (e: Exception) { null }

    /** The letter as a Word file with the same paragraphs. */
    fun docx(context: Context, body: String, file: String, letterhead: Boolean): Uri? = try {
        val half = (size * 2).toInt()
        val line = (240 * lineGap / 1.2f).toInt()
        val xml = body.split("\n").joinToString("") { raw ->
            val (mark, text) = mark(raw)
            val runs = runs(text).joinToString("") { (t, b) -> CertificateDocx.run(t, bold = b, size = half) }
            when (mark) {
                "=" -> CertificateDocx.para(runs(text).joinToString("") { (t, _) ->
                    CertificateDocx.run(t, bold = true, size = half + 4, underline = true) }, align = "center", after = 240)
                "~" -> CertificateDocx.para(runs, align = "both", after = 120, line = line, firstLine = 720)
                "#" -> CertificateDocx.para(CertificateDocx.run("${number(raw)}.", size = half) + "<w:r><w:tab/></w:r>" + runs,
                    align = "both", after = 80, line = line, left = 720, hanging = 360)
                else -> CertificateDocx.para(runs, after = 0, line = line)
            }
        }
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        val out = File(dir, "${file}_${System.currentTimeMillis()}.docx")
        out.outputStream().use { CertificateDocx.pack(it, xml, topTwips = if (letterhead) 3400 else 1200) }
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
    } catch (e: Exception) { null }

    /** Where the first line of page [i] starts: below a pre-printed letterhead on page 1. */
    private fun top(i: Int, letterhead: Boolean) = if (i == 0 && letterhead) 170f else 60f

    /** The letter laid out in lines and cut into pages. */
    private fun pages(body: String, letterhead: Boolean): List<List<Line>> {
        val pages = mutableListOf(mutableListOf<Line>())
        var y = top(0, letterhead)
        for (line in layout(body)) {
            if (y + line.height > BOTTOM && pages.last().isNotEmpty()) {
                pages += mutableListOf<Line>(); y = top(pages.size - 1, letterhead)
            }
            pages.last() += line
            y += line.height
        }
        return pages
    }

    private fun layout(body: String): List<Line> {
        val lh = size * lineGap
        val out = mutableListOf<Line>()
        for (raw in body.split("\n")) {
            val (mark, text) = mark(raw)
            when (mark) {
                "=" -> {
                    val p = paint(true, size + 2f)
                    val w = p.measureText(text)
                    out += Line(listOf(Placed(text, (PAGE_W - w) / 2f, true)), lh * 1.6f, underline = true, heading = true)
                }
                "~" -> { out.addAll(wrap(text, MARGIN + 36f, MARGIN, true)); out += Line(emptyList(), lh * 0.4f) }
                "#" -> {
                    val lines = wrap(text, MARGIN + 40f, MARGIN + 40f, true)
                    out += Line(listOf(Placed("${number(raw)}.", MARGIN + 18f, false)) + lines.first().words, lines.first().height)
                    out.addAll(lines.drop(1))
                    out += Line(emptyList(), lh * 0.3f)
                }
                else -> if (text.isBlank()) out += Line(emptyList(), lh) else out.addAll(wrap(text, MARGIN, MARGIN, false))
            }
        }
        return out
    }

    /** Wraps [text] (with its bold parts) from [firstX] (then [restX]) to the right margin. */
    private fun wrap(text: String, firstX: Float, restX: Float, justify: Boolean): List<Line> {
        val words = runs(text).flatMap { (t, b) -> t.split(" ").filter { it.isNotEmpty() }.map { it to b } }
        val lh = size * lineGap
        if (words.isEmpty()) return listOf(Line(emptyList(), lh))
        val space = paint(false, size).measureText(" ")
        val lines = mutableListOf<List<Pair<String, Boolean>>>()
        var cur = mutableListOf<Pair<String, Boolean>>()
        var w = 0f
        for (word in words) {
            val ww = paint(word.second, size).measureText(word.first)
            val x0 = if (lines.isEmpty()) firstX else restX
            if (cur.isNotEmpty() && x0 + w + space + ww > PAGE_W - MARGIN) { lines += cur; cur = mutableListOf(); w = 0f }
            w += (if (cur.isEmpty()) 0f else space) + ww
            cur += word
        }
        lines += cur
        return lines.mapIndexed { i, ws ->
            val x0 = if (i == 0) firstX else restX
            val widths = ws.map { paint(it.second, size).measureText(it.first) }
            // Every line of a justified paragraph but its last fills the width.
            val gap = if (justify && i < lines.lastIndex && ws.size > 1) (PAGE_W - MARGIN - x0 - widths.sum()) / (ws.size - 1) else space
            var x = x0
            Line(ws.mapIndexed { k, (t, b) -> Placed(t, x, b).also { x += widths[k] + gap } }, lh)
        }
    }

    private fun draw(c: Canvas, lines: List<Line>, top: Float) {
        var y = top
        for (l in lines) {
            y += l.height
            l.words.forEach { c.drawText(it.text, it.x, y - l.height * 0.3f, paint(it.bold, if (l.heading) size + 2f else size)) }
            if (l.underline && l.words.isNotEmpty()) {
                val w = l.words.first()
                val end = w.x + paint(true, size + 2f).measureText(w.text)
                c.drawLine(w.x, y - l.height * 0.3f + 3f, end, y - l.height * 0.3f + 3f, Paint().apply { strokeWidth = 0.9f })
            }
        }
    }

    private fun paint(bold: Boolean, textSize: Float) = Paint().apply {
        this.textSize = textSize; color = Color.BLACK; isAntiAlias = true
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    private companion object {
        const val PAGE_W = 595
        const val PAGE_H = 842
        const val MARGIN = 56f
        const val BOTTOM = 782f

        /** The line's mark ("=", ">", "~", "#" or "") and its text without it. */
        fun mark(raw: String): Pair<String, String> = when {
            raw.startsWith("=") -> "=" to raw.drop(1).trim()
            raw.startsWith(">") -> "" to "**${raw.drop(1).trim()}**"
            raw.startsWith("~") -> "~" to raw.drop(1).trim()
            raw.startsWith("#") -> "#" to raw.substringAfter(" ", "").trim()
            else -> "" to raw
        }

        /** The number of a "#n" point. */
        fun number(raw: String) = raw.drop(1).substringBefore(" ")

        /** [text] cut at each "**" into (part, bold) runs. */
        fun runs(text: String): List<Pair<String, Boolean>> =
            text.split("**").mapIndexedNotNull { i, t -> if (t.isEmpty()) null else t to (i % 2 == 1) }
    }
}
