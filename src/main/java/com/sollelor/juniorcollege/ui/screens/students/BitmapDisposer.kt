/*
 * Recycles the held bitmap, if there is one, when the effect that returned it is disposed.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult

class BitmapDisposer(private val bmp: Bitmap?) : DisposableEffectResult {
    override fun dispose() { bmp?.recycle() }
}
