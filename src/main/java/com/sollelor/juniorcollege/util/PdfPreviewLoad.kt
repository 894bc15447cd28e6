/*
 * Loads the preview by rendering on the IO dispatcher and writing the pages and total page count
 * into the screen's Compose state.
 */
package com.sollelor.juniorcollege.util

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PdfPreviewActivity.loadPreview(
    uri: Uri,
    pages: MutableState<List<Bitmap>>,
    totalPages: MutableState<Int>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        // Any exception from rendering, such as from an unreadable or invalid file, leaves pages
        // empty and sets the fallback message instead.
        val result = withContext(Dispatchers.IO) { renderPdf(uri) }
        pages.value = result.first
        totalPages.value = result.second
    } catch (e: Exception) {
        error.value = "Couldn't open the preview. You can still Share or Print."
    }
    // This runs after both the success path and the caught failure path, so the spinner is
    // replaced either way.
    loading.value = false
}
