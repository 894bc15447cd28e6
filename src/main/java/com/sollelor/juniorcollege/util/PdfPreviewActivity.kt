/*
 * Shows a PDF, whose URI arrives as a string extra, as a scrolling column of page images between a
 * top bar and a Share/Print bottom bar. onCreate creates four Compose state holders. A
 * LaunchedEffect keyed on the URI passes them to loadPreview, which calls renderPdf off the main
 * thread and fills them in. The body shows a spinner while loading is true, and after that either
 * the error text or the rendered pages.
 */
package com.sollelor.juniorcollege.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

/**
 * In-app preview of a PDF, rendered page-by-page with [PdfRenderer].
 * From here the user can share or print it.
 */
class PdfPreviewActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // If the "pdf_uri" extra is absent, the activity finishes and returns before setContent,
        // so no UI is ever composed.
        val uri = intent.getStringExtra("pdf_uri")?.let(Uri::parse) ?: run {
            finish(); return
        }
        setContent {
            MaterialTheme {
                // These are held with remember, so they survive recomposition but not recreation
                // of the activity. After recreation the effect runs again and renders the pages
                // again.
                val pages = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
                val totalPages = remember { mutableStateOf(0) }
                val loading = remember { mutableStateOf(true) }
                val error = remember { mutableStateOf<String?>(null) }

                // Keyed on uri, the effect starts once when this content first composes and is
                // cancelled if the composition is disposed.
                LaunchedEffect(uri) { loadPreview(uri, pages, totalPages, error, loading) }

                Scaffold(
                    topBar = { PdfPreviewTopBar() },
                    bottomBar = { PdfPreviewBottomBar(uri) }
                ) { padding ->
                    Box(Modifier.fillMaxSize().padding(padding)) {
                        val message = error.value
                        // Loading is checked first, so an error can only appear once loadPreview
                        // has cleared the loading flag.
                        when {
                            loading.value -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                            message != null -> Text(message, Modifier.align(Alignment.Center).padding(24.dp))
                            else -> LazyColumn(Modifier.fillMaxSize()) {
                                items(pages.value) { bmp ->
                                    Image(
                                        bitmap = bmp.asImageBitmap(),
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                                // The footer appears only when pages were cut off. For example, a
                                // 25-page file shows 10 images followed by "Showing 10 of 25
                                // pages".
                                if (totalPages.value > pages.value.size) {
                                    item {
                                        Text(
                                            "Showing ${pages.value.size} of ${totalPages.value} pages",
                                            Modifier.padding(16.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders up to the first 10 pages to bitmaps 800 px wide and returns them with the total page count.
     * Returns an empty list if no file descriptor could be opened for [uri].
     */
    fun renderPdf(uri: Uri): Pair<List<Bitmap>, Int> {
        // openFileDescriptor can also throw for a missing or unreadable URI instead of returning
        // null. Such exceptions reach the catch in loadPreview.
        val pfd = contentResolver.openFileDescriptor(uri, "r") ?: return Pair(emptyList(), 0)
        // The nested use blocks close the renderer and then the descriptor, even if opening or
        // rendering a page throws.
        pfd.use { fd ->
            PdfRenderer(fd).use { renderer ->
                val total = renderer.pageCount
                val bitmaps = mutableListOf<Bitmap>()
                val maxPages = total.coerceAtMost(10)   // cap preview length
                for (i in 0 until maxPages) {
                    renderer.openPage(i).use { page ->
                        val targetWidth = 800
                        // The scale fits the page width to 800 px and keeps the aspect ratio. For
                        // example, a 612×792 page gives a scale of about 1.307 and a height of
                        // 1035 px.
                        val scale = targetWidth.toFloat() / page.width
                        // The floor of 1 keeps createBitmap from getting a zero height for an
                        // extremely wide, short page.
                        val targetHeight = (page.height * scale).toInt().coerceAtLeast(1)
                        val bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
                        // Rendering draws only the page content onto the bitmap, so it is filled
                        // with white first to avoid transparent gaps.
                        bmp.eraseColor(Color.WHITE)
                        // With a null clip and a null transform, the whole page is scaled to fill
                        // the bitmap.
                        page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        bitmaps.add(bmp)
                    }
                }
                // This returns the document's full page count, not the number rendered, so the UI
                // can tell when the preview was truncated.
                return Pair(bitmaps, total)
            }
        }
    }
}
