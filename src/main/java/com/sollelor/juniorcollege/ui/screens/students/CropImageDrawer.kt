/*
 * Draws only the part of the image inside the crop box, stretched to fill the whole canvas, so the
 * canvas previews the chosen crop.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.sollelor.juniorcollege.util.PassportCrop

class CropImageDrawer(
    private val image: ImageBitmap,
    private val box: MutableState<PassportCrop.Box>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
            // Box coordinates are truncated to whole source pixels, and the canvas aspect is not
            // matched to the box, so a different aspect distorts the preview.
            drawImage(
                image,
                srcOffset = IntOffset(box.value.x.toInt(), box.value.y.toInt()),
                srcSize = IntSize(box.value.w.toInt(), box.value.h.toInt()),
                dstSize = IntSize(size.width.toInt(), size.height.toInt()),
            )
        }
    }
}
