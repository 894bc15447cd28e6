package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCanvas
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Android's PdfDocument has no native side under Robolectric (a new document is already closed).
 * This stand-in lets its pages be drawn on canvases whose text Robolectric records, and writes
 * that text, one line per drawn string and a form feed per page, as the document.
 */
@Implements(PdfDocument::class)
class TextPdfDocument {
    @RealObject lateinit var real: PdfDocument
    private val pages = mutableListOf<List<String>>()

    @Implementation protected fun nativeCreateDocument(): Long = 1L
    @Implementation protected fun nativeFinishPage(doc: Long) {}
    @Implementation protected fun nativeClose(doc: Long) {}
    @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) =
        out.write(pages.joinToString("\u000C\n") { it.joinToString("\n") }.toByteArray())

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val c = shadowOf(page.canvas)
        lastPage = (0 until c.textHistoryCount).map { c.getDrawnTextEvent(it) }
        pages += lastPage.map { it.text }
        reflector(RealPdf::class.java, real).finishPage(page)
    }

    companion object {
        private val canvases = mutableListOf<Canvas>()
        /** The strings drawn on the page finished last, with their places. */
        var lastPage = listOf<ShadowCanvas.TextHistoryEvent>()

        /** The page canvas shares the native canvas of a plain one, which Robolectric keeps. */
        @JvmStatic @Implementation fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long =
            Canvas().also { canvases += it }.let { Canvas::class.java.getMethod("getNativeCanvasWrapper").invoke(it) as Long }
    }

    @ForType(PdfDocument::class)
    interface RealPdf { @Direct fun finishPage(page: PdfDocument.Page) }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextPdfDocument::class])
class DocumentsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** FileProvider keeps each authority's folders in a static cache: a test's own cache folder needs a fresh one. */
    @Before
    fun freshFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The pages of the document written last, as the stand-in wrote them. */
    private fun pages(): List<String> =
        File(context.cacheDir, "exports").listFiles()!!.maxBy { it.lastModified() }.readText().split("\u000C\n")

    @Test
    fun idCardsPrintOneCardAPageWithTheCourseSession() {
        val card = IdCardData("Asha Kumari", "Ravi", "12", "2008-03-04", "Science", "Jeypore", "", "2024", "2026", null)
        val uri = DocPdf.idCards(context, "Sample Junior College", "Jeypore", listOf(card, card.copy(name = "Bina", courseTo = "")))
        assertTrue(uri.toString().startsWith("content://${context.packageName}.fileprovider/"))
        val (first, second) = pages()
        listOf("SAMPLE JUNIOR COLLEGE", "ASHA KUMARI", "04-MAR-2008", "SESSION 2024-26", "Valid upto 2026")
            .forEach { assertTrue(it, it in first.lines()) }
        // A blank contact prints "-"; without the course end there is no "valid upto" line.
        assertEquals("-", first.lines()[first.lines().indexOf("Contact") + 2])
        assertTrue("SESSION 2024" in second.lines() && second.lines().none { it.startsWith("Valid upto") })
    }

    @Test
    fun feeReceiptCarriesThePaymentAndTheBalance() {
        DocPdf.feeReceipt(context, DocPdf.FeeReceiptData("Sample Junior College", "Jeypore", "R-7", "2025-06-02", "Asha", "12",
            "XI Science", "1500", "One Thousand Five Hundred", "", "12000", "0", "9000", "3000"))
        val page = pages().single().lines()
        listOf("FEE RECEIPT", "R-7", "02-Jun-2025", "Rs 1500", "(Rupees One Thousand Five Hundred only)", "Rs 3000")
            .forEach { assertTrue(it, it in page) }
        assertTrue(page.none { it.startsWith("Towards") })
    }

    @Test
    fun aStudentReportStartsItsSectionsBelowThePhoto() {
        val rows = listOf("Name" to "Asha Kumari", "Roll No" to "12", "Class" to "XI Science", "Contact" to "9876543210")
        DocPdf.report(context, DocPdf.ReportData("Sample Junior College", "Jeypore", null, "Student report",
            listOf(DocPdf.RptSection("Profile", rows, columns = 2)), emptyList()), false)
        // The frame spans 116 points from 166, below the 22-point banner that starts at 134.
        val body = TextPdfDocument.lastPage.dropWhile { it.text != "STUDENT REPORT" }.drop(1)
        assertEquals(listOf("Profile", "Name", "Asha Kumari"), body.take(3).map { it.text })
        assertTrue(body.joinToString { "${it.text}@${it.y}" }, body.all { it.y > 166f + 116f })
    }

    /** The parts of a .docx file (a zip) by name. */
    private fun parts(bytes: ByteArray): Map<String, String> = ZipInputStream(ByteArrayInputStream(bytes)).let { z ->
        generateSequence { z.nextEntry }.associate { it.name to z.readBytes().toString(Charsets.ISO_8859_1) }
    }

    @Test
    fun certificateDocxHoldsTheTitleBodyPhotoAndSignature() {
        val out = ByteArrayOutputStream()
        val d = DocPdf.CertificatePrint("C", "A", "Study certificate", "Asha & Ravi <XI>\n\nSecond", "Jeypore", "2025-06-02", true)
        CertificateDocx.write(out, d, Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888))
        val p = parts(out.toByteArray())
        val doc = p.getValue("word/document.xml")
        listOf(">STUDY CERTIFICATE<", ">Asha &amp; Ravi &lt;XI&gt;<", ">Second<", ">Place: Jeypore<", ">Date: 02-Jun-2025<", ">Principal<",
            "r:embed=\"rId10\"", "w:top=\"4680\"").forEach { assertTrue(it, it in doc) }
        assertTrue("Target=\"media/photo.jpeg\"" in p.getValue("word/_rels/document.xml.rels"))
        assertTrue("word/media/photo.jpeg" in p && "[Content_Types].xml" in p)
    }

    @Test
    fun formalLetterMarksBecomeWordParagraphs() {
        val body = "=TO WHOM IT MAY CONCERN\n>Subject: Leave\n~This is to certify.\n#2 **Duties:** teaching"
        assertTrue(FormalLetter.EXPERIENCE.docx(context, body, "letter", false) != null)
        val doc = parts(File(context.cacheDir, "exports").listFiles()!!.maxBy { it.lastModified() }.readBytes()).getValue("word/document.xml")
        val paras = doc.split("<w:p>").drop(1)
        assertTrue(paras[0].contains("<w:jc w:val=\"center\"/>") && paras[0].contains("<w:u w:val=\"single\"/>"))
        assertTrue(paras[1].contains("<w:b/>") && paras[1].contains(">Subject: Leave<"))
        assertTrue(paras[2].contains("w:firstLine=\"720\"") && paras[2].contains("<w:jc w:val=\"both\"/>"))
        // The point keeps its number; only its label is bold.
        assertTrue(paras[3].contains(">2.<") && paras[3].contains("<w:b/><w:sz w:val=\"26\"/></w:rPr><w:t xml:space=\"preserve\">Duties:<"))
        assertTrue(paras[3].contains("<w:sz w:val=\"26\"/></w:rPr><w:t xml:space=\"preserve\"> teaching<"))
    }
}
