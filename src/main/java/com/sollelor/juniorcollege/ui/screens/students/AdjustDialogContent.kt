/*
 * Lets the user move and resize a passport-photo crop box over a preview image, with a live
 * cropped thumbnail beside it. The box is shared mutable state in the iw by ih image space. Drags
 * shift it, the slider resizes it about its centre, Reset reloads the item's saved box, and Use
 * this passes it on. Both canvases read the box when redrawn. The first canvas writes its measured
 * width into viewW, which the drag handler needs to convert pointer movement into image pixels.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.util.PassportCrop
import kotlin.math.max

/**
 * k converts between the image space and the item's saved box: Reset divides by k and Use this
 * multiplies by k. maxH and minH bound the box height the slider produces.
 */
internal class AdjustDialogContent(
    private val item: PassportItem,
    private val maxH: Float,
    private val minH: Float,
    private val iw: Int,
    private val ih: Int,
    private val viewW: MutableState<Float>,
    private val box: MutableState<PassportCrop.Box?>,
    private val image: ImageBitmap,
    private val zoom: MutableState<Float>,
    private val onDismiss: () -> Unit,
    private val onUse: (PassportCrop.Box) -> Unit,
    private val k: Float,
) {
    @Composable
    fun ColumnScope.invoke() {
            Column(Modifier.padding(16.dp)) {
                Text(item.student.rollNo + "  " + item.student.studentName, fontWeight = FontWeight.Bold)
                Text("Drag the box to move it; the slider zooms.", style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Photo with the crop box; dragging moves the box in image pixels.
                    Canvas(
                        Modifier.weight(1f).aspectRatio(iw / ih.toFloat())
                            .pointerInput(Unit) {
                                // These hold the last pointer position in view pixels. Each drag
                                // step moves the box by the distance since that point and then
                                // advances it, so movement is applied step by step rather than
                                // measured from the drag start.
                                var lx = 0f
                                var ly = 0f
                                // s is image pixels per view pixel: with iw 600 shown 300 wide, a
                                // 10-pixel drag moves the box 20 image pixels. The width floor of
                                // 1 avoids dividing by zero before a width is measured. Each upper
                                // clamp bound is floored at 0 so coerceIn never gets a maximum
                                // below its minimum when the box is larger than the image. With no
                                // box, a drag does nothing.
                                detectDragGestures(
                                    onDragStart = { off -> lx = off.x; ly = off.y },
                                    onDrag = { change, _ ->
                                        change.consume()
                                        val s = iw / viewW.value.coerceAtLeast(1f)
                                        val x = change.position.x
                                        val y = change.position.y
                                        val cb = box.value ?: return@detectDragGestures
                                        val nx = (cb.x + (x - lx) * s)
                                            .coerceIn(0f, (iw - cb.w).coerceAtLeast(0f))
                                        val ny = (cb.y + (y - ly) * s)
                                            .coerceIn(0f, (ih - cb.h).coerceAtLeast(0f))
                                        box.value = PassportCrop.Box(nx, ny, cb.w, cb.h)
                                        lx = x
                                        ly = y
                                    },
                                )
                            },
                    ) {
                        // Mirror the view width so drags can map view pixels to image pixels.
                        viewW.value = size.width
                        // The canvas aspect ratio equals iw/ih, so stretching the image to the
                        // canvas scales both axes equally and one factor, width/iw, serves both.
                        drawImage(image, dstSize = IntSize(size.width.toInt(), size.height.toInt()))
                        // The box is clamped inside the image, so drawing it
                        // straight at its stored (imgPx × viewScale) position
                        // lines up with where the drag mapping measures it.
                        box.value?.let { cb ->
                            val vs = size.width / iw
                            drawRect(
                                Color.Red,
                                Offset(cb.x * vs, cb.y * vs),
                                Size(cb.w * vs, cb.h * vs),
                                style = Stroke(3f),
                            )
                        }
                    }
                    // The thumbnail draws the box's source rectangle into a 35:45 canvas, the
                    // ratio the slider gives the box. Source sizes are floored at 1 pixel so an
                    // empty rectangle is never requested.
                    Canvas(Modifier.width(84.dp).aspectRatio(35f / 45f)) {
                        box.value?.let { cb ->
                            drawImage(
                                image,
                                srcOffset = IntOffset(cb.x.toInt(), cb.y.toInt()),
                                srcSize = IntSize(max(cb.w.toInt(), 1), max(cb.h.toInt(), 1)),
                                dstSize = IntSize(size.width.toInt(), size.height.toInt()),
                            )
                        }
                    }
                }
                Text("Zoom", style = MaterialTheme.typography.labelMedium)
                // The slider uses the default 0 to 1 range, and height falls from maxH at 0 to
                // minH at 1, so higher values zoom in. With maxH 300 and minH 100, 0.5 gives
                // 300/(1+0.5×2) = 150 and width 150×35/45 ≈ 116.7. The box keeps its centre and is
                // then clamped inside the image.
                Slider(value = zoom.value, onValueChange = { pct: Float ->
                    val nh = maxH / (1f + pct * (maxH / minH - 1f))
                    val nw = nh * (35f / 45f)
                    box.value = box.value?.let { cb ->
                        val cx = cb.x + cb.w / 2f
                        val cy = cb.y + cb.h / 2f
                        PassportCrop.Box(
                            (cx - nw / 2f).coerceIn(0f, (iw - nw).coerceAtLeast(0f)),
                            (cy - nh / 2f).coerceIn(0f, (ih - nh).coerceAtLeast(0f)),
                            nw,
                            nh,
                        )
                    }
                    zoom.value = pct
                })
                // Reset clamps only the zoom value, keeping the slider in range when the saved
                // height lies outside minH to maxH; the restored box itself is not clamped.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Reset inverts the slider formula: height 160 with the numbers above gives
                    // (2.5−1)/3 = 0.5.
                    TextButton(onClick = {
                        // Back to the item's saved crop, scaled into preview pixels.
                        val initial = item.box.let { cb -> PassportCrop.Box(cb.x / k, cb.y / k, cb.w / k, cb.h / k) }
                        box.value = initial
                        zoom.value = ((maxH / initial.h - 1f) / (maxH / minH - 1f)).coerceIn(0f, 1f)
                    }) { Text("Reset") }
                    // Cancel only calls onDismiss and writes nothing back, so the shared box keeps
                    // any edits. If there is no box, Use this makes no call.
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    // The preview box is scaled back to the full image before it is handed on.
                    TextButton(onClick = {
                        val b = box.value
                        if (b != null) onUse(PassportCrop.Box(b.x * k, b.y * k, b.w * k, b.h * k))
                    }) { Text("Use this") }
                }
            }
        }
}
