/*
 * Draws the whole image scaled to the canvas, darkens everything outside the crop box with four
 * half-transparent bands, and outlines the box in white. It also writes the canvas width into
 * shared state, which the drag handler reads to turn finger movement back into source pixels.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.PassportCrop

class CropOverlayDrawer(
    private val iw: Int,
    private val image: ImageBitmap,
    private val viewWidth: MutableState<Float>,
    private val box: MutableState<PassportCrop.Box>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            // This is written on every draw, so it follows the current canvas width, and the drag
            // conversion divides by it.
            viewWidth.value = size.width
            // This is the source-to-display scale: a 1000 px wide image on a 500 px canvas gives s
            // = 0.5, so a box edge at x = 200 is drawn at 100.
            val s = size.width / iw.toFloat()
            drawImage(
                image,
                dstSize = IntSize(size.width.toInt(), size.height.toInt()),
            )
            val dim = Color.Black.copy(alpha = 0.5f)
            // The top and bottom bands span the full width, while the left and right bands cover
            // only the box's rows, so no area is darkened twice.
            drawRect(dim, Offset.Zero, Size(size.width, box.value.y * s))
            drawRect(dim, Offset(0f, (box.value.y + box.value.h) * s), Size(size.width, size.height - (box.value.y + box.value.h) * s))
            drawRect(dim, Offset(0f, box.value.y * s), Size(box.value.x * s, box.value.h * s))
            drawRect(dim, Offset((box.value.x + box.value.w) * s, box.value.y * s), Size(size.width - (box.value.x + box.value.w) * s, box.value.h * s))
            drawRect(
                Color.White,
                topLeft = Offset(box.value.x * s, box.value.y * s),
                size = Size(box.value.w * s, box.value.h * s),
                style = Stroke(width = 2.dp.toPx()),
            )
        }
    }
}
