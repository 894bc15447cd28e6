package com.sollelor.juniorcollege.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Extracts the raw text of an image or a PDF on-device, reconstructed row-by-row from OCR
 *  geometry so the column layout survives. */
object DocumentReader {

    /** PDFs are rendered and OCR'd page-by-page; only this many pages are read. */
    private const val MAX_PDF_PAGES = 2

    suspend fun read(context: Context, uri: Uri): String = withContext(Dispatchers.IO) {
        val isPdf = context.contentResolver.getType(uri) == "application/pdf" ||
            uri.toString().endsWith(".pdf", ignoreCase = true)
        val images = if (isPdf) pdfPages(context, uri, MAX_PDF_PAGES).map { InputImage.fromBitmap(it, 0) }
        else listOf(InputImage.fromFilePath(context, uri))

        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        try {
            images.map { rows(awaitText(recognizer.process(it))) }.joinToString("\n")
        } finally {
            // The recognizer is closed even when OCR fails or is cancelled.
            recognizer.close()
        }
    }

    /**
     * Cancelling the coroutine does not stop the ML Kit task, and a result arriving after
     * cancellation is ignored.
     */
    suspend fun awaitText(task: Task<Text>): Text = suspendCancellableCoroutine { cont ->
        task.addOnSuccessListener { cont.resume(it) }.addOnFailureListener { cont.resumeWithException(it) }
    }

    /** Groups OCR lines into rows by vertical centre, reads each row left-to-right and joins the
     *  cells with a wide gap — reproducing the columns of a printed grid as recoverable text. */
    fun rows(text: Text): String {
        data class L(val s: String, val left: Int, val cy: Float, val h: Int)

        val lines = text.textBlocks.flatMap { it.lines }
            .mapNotNull { l -> l.boundingBox?.let { L(l.text, it.left, (it.top + it.bottom) / 2f, (it.bottom - it.top).coerceAtLeast(1)) } }
            .sortedBy { it.cy }

        val bands = mutableListOf<MutableList<L>>()
        for (l in lines) {
            val band = bands.lastOrNull()
            // A line joins the last band when its centre lies within half the band's mean height
            // of the band's mean centre. For example, mean centre 100 and mean height 20 admit
            // centres from 90 to 110. Only the last band is checked because lines are sorted by
            // centre.
            if (band != null && abs(l.cy - band.map { it.cy }.average().toFloat()) <= 0.5f * band.map { it.h }.average().toFloat()) {
                band.add(l)
            } else bands.add(mutableListOf(l))
        }
        return bands.joinToString("\n") { band -> band.sortedBy { it.left }.joinToString("  ") { it.s } }
    }

    fun pdfPages(context: Context, uri: Uri, max: Int): List<Bitmap> {
        // With no descriptor, no pages are read and the result is an empty string.
        val pfd = context.contentResolver.openFileDescriptor(uri, "r") ?: return emptyList()
        return pfd.use { fd ->
            PdfRenderer(fd).use { renderer ->
                (0 until minOf(max, renderer.pageCount)).map { i ->
                    renderer.openPage(i).use { page ->
                        // Render at 2x for crisper OCR than the raw PDF point size.
                        val bmp = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                        // Without this fill, areas the page leaves unpainted stay transparent
                        // rather than white behind the text.
                        bmp.eraseColor(android.graphics.Color.WHITE)
                        page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bmp
                    }
                }
            }
        }
    }
}
