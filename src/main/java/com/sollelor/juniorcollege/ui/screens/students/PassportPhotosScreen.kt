package com.sollelor.juniorcollege.ui.screens.students

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import androidx.compose.runtime.collectAsState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.PassportCrop
import kotlin.math.min

@Composable
fun PassportPhotosScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as SollelorApp
    val vm: PassportPhotosViewModel = viewModel(
        factory = viewModelFactory { initializer { PassportPhotosViewModel(app, userName) } },
    )
    val cls by vm.classes.collectAsState(emptyList())
    val sts by vm.streams.collectAsState(emptyList())
    val items by vm.items.collectAsState()
    val status by vm.status.collectAsState()
    val busy by vm.busy.collectAsState()
    val look by vm.look.collectAsState()
    var clsId by remember { mutableStateOf<Long?>(null) }
    var strId by remember { mutableStateOf<Long?>(null) }
    var adjusting by remember { mutableStateOf<PassportItem?>(null) }
    var confirmSave by remember { mutableStateOf(false) }
    // Runs of characters other than letters, digits and '+' become one underscore. For example,
    // "Photos XI Science" becomes "Photos_XI_Science". An unselected class or stream is left out.
    val zipName = ("Photos " + listOfNotNull(cls.find { it.id == clsId }?.name, sts.find { it.id == strId }?.name).joinToString(" ")).replace(Regex("[^A-Za-z0-9+]+"), "_")

    AppScaffold(navController, "Passport Photos", "passport_photos", userName, onLogout) { pad ->
    val hp = 16.dp
    // The rest (selectors, item grid, actions) as one scroll surface.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(104.dp), modifier = Modifier.padding(pad).fillMaxSize(),
        contentPadding = PaddingValues(hp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Changing either selector re-runs the analysis with the other selector's current value.
        passportPhotoGrid(cls, clsId, sts, strId, busy, vm, look, clsSet = { clsId = it; vm.analyze(it, strId) }, strSet = { strId = it; vm.analyze(clsId, it) },
            status, items, confirmSave = { confirmSave = true }, doExport = {
                vm.exportPhotos(zipName, onDone = { uri ->
                    val m = Intent(Intent.ACTION_SEND).apply {
                        // The read grant lets the chosen receiving app open the zip URI.
                        type = "application/zip"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    ctx.startActivity(Intent.createChooser(m, "Save / Share passport photos"))
                }, onError = { msg -> Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show() })
            }, openAdjust = { adjusting = it },
        )
    }
    }
    adjusting?.let { it ->
        AdjustDialog(it, onDismiss = { adjusting = null }, onUse = { b -> it.box = b; it.checked = true; vm.refreshThumb(it); adjusting = null })
    }

    // Confirm replacing photos with the cropped versions.
    if (confirmSave) {
        AlertDialog(onDismissRequest = { confirmSave = false },
            confirmButton = { TextButton(onClick = {
                vm.savePhotos(zipName) {
                    // The confirmation stays open until saving reports back with the zip URI.
                    confirmSave = false
                    val m = Intent(Intent.ACTION_SEND).apply {
                        type = "application/zip"; putExtra(Intent.EXTRA_STREAM, it); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    ctx.startActivity(Intent.createChooser(m, "Save / Share passport photos"))
                    Toast.makeText(ctx, "Passport photos saved", Toast.LENGTH_LONG).show()
                }
            }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { confirmSave = false }) { Text("Cancel") } },
            title = { Text("Save passport photos?") },
            text = { Text("The photo of ${items.size} student(s) will be replaced with the cropped one. The original photos are kept.") },
        )
    }
}

// -- Interactive crop adjustment ------------------------------------------

/** Manual passport crop for a single student photo.
 *
 *  Drag anywhere to move, pinch/scroll to resize, and use the slider for
 *  precise size control. The crop is locked to the 3.5×4.5 in passport
 *  ratio (height/width = 9/7). Drag limit is the image bounds; resize
 *  limit is between 25 % and 100 % of the max crop height. */
@Composable
fun AdjustDialog(item: PassportItem, onDismiss: () -> Unit, onUse: (PassportCrop.Box) -> Unit) {
    val bmp = remember(item) { PassportCrop.decode(item.source) }
    // Free the bitmap when the dialog leaves (manual adjust / dismiss / save).
    DisposableEffect(bmp) { onDispose { bmp?.recycle() } }
    // If decoding fails there is nothing to show, so the dialog closes at once and nothing below
    // runs.
    if (bmp == null) { onDismiss(); return }
    val img = remember(bmp) { bmp.asImageBitmap() }
    val iw = bmp.width; val ih = bmp.height
    // The analyse thumb is downscaled; scale the saved box into source pixels.
    val scale = iw.toFloat() / item.width
    // Saved box coordinates are in the analysed thumb's pixels, so they are scaled by source width
    // over thumb width. For example, a 400 px thumb of a 1600 px source gives a scale of 4, so x =
    // 50 becomes 200.
    var box by remember { mutableStateOf(PassportCrop.Box(item.box.x * scale, item.box.y * scale, item.box.w * scale, item.box.h * scale)) }
    // This is the tallest 9:7 crop that fits the image. For a 700×1200 source, width limits it:
    // min(1200, 700 × 9 / 7 = 900) = 900.
    val maxH = min(ih.toFloat(), iw * 9f / 7f)
    val minH = maxH * 0.25f
    // The slider is inverted: 0 is the largest crop (maxH) and 1 is the smallest (minH). Clamping
    // keeps a box from outside these limits on the track.
    var zoom by remember { mutableStateOf(((maxH - box.h) / (maxH - minH)).coerceIn(0f, 1f)) }
    var viewW by remember { mutableStateOf(1f) }

    Dialog(onDismissRequest = onDismiss) { Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(item.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1)
            // Video-editor frame, tighter width so it isn't huge; height fixed by the 3.5×4.5 ratio.
            val vw = 150f; val vh = vw * 9f / 7f
            Box(
                Modifier.size(vw.dp, vh.dp).background(Color.Black).clip(RoundedCornerShape(4.dp))
                    .onSizeChanged { s -> viewW = s.width.toFloat() }
                    .pointerInput(Unit) {
                        // Drag to pan + pinch/scroll to resize in one gesture, so they work together.
                        awaitEachGesture {
                            // The gesture starts even if a child has already consumed the down
                            // event.
                            awaitFirstDown(requireUnconsumed = false)
                            // These start at the box's height and width when the gesture begins. A
                            // pure drag keeps this height, and the final value resyncs the slider.
                            var bw = box.w
                            var bh = box.h
                            do {
                                val ev = awaitPointerEvent()
                                val drag = ev.calculatePan()
                                val z = ev.calculateZoom()
                                val scroll = ev.changes.sumOf { c -> c.scrollDelta.y.toDouble() }.toFloat()
                                // Frames with no pan, zoom or scroll leave the box untouched to
                                // avoid needless recomposition.
                                if (drag != Offset.Zero || z != 1f || scroll != 0f) {
                                    // Zoom: a live per-frame target height (centred), clamped to the limits.
                                    val targetH = if (kotlin.math.abs(z - 1f) > 0.001f) {
                                        // Dividing by the per-frame zoom factor means spreading
                                        // the fingers (z > 1) shrinks the crop, which zooms in.
                                        // The live box.h is used so factors compound frame by
                                        // frame.
                                        box.h / z
                                    } else if (scroll != 0f) {
                                        // Each scroll unit changes the height by 4 %. For example,
                                        // a scroll of 1 gives 0.96 × h, and -1 gives 1.04 × h.
                                        box.h * (1f - scroll * 0.04f)
                                    } else bh
                                    bh = PassportCrop.clampH(targetH, iw, ih, 7f / 9f)
                                    bw = bh * 7f / 9f
                                    // Resolve one box in source px: centre drag, else keep centre; clamp in bounds.
                                    val k = iw.toFloat() / viewW
                                    // The centre moves by the drag and the size changes about that
                                    // centre. Resizing therefore never shifts the crop sideways.
                                    val cx = box.x + box.w / 2 + drag.x * k
                                    val cy = box.y + box.h / 2 + drag.y * k
                                    val r = PassportCrop.clampBox(
                                        cx - bw / 2, cy - bh / 2, bw, bh, iw, ih, 7f / 9f
                                    )
                                    // clampBox returns x, y, w and h in that order.
                                    box = PassportCrop.Box(r[0].toFloat(), r[1].toFloat(), r[2].toFloat(), r[3].toFloat())
                                }
                                // Consume so the scrollable parent grid/dialog doesn't also react.
                                ev.changes.forEach { c -> c.consume() }
                            } while (ev.changes.any { c -> c.pressed })
                            // The slider position is updated only once the gesture ends, from the
                            // last clamped height.
                            zoom = ((maxH - bh) / (maxH - minH)).coerceIn(0f, 1f)
                        }
                    },
            ) {
                Image(img, null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                // Darken outside the crop rect.
                Canvas(Modifier.fillMaxSize()) {
                    // This is the inverse of k and maps source pixels back into the view for
                    // drawing.
                    val f = viewW / iw
                    val l = box.x * f; val t = box.y * f; val r = (box.x + box.w) * f; val b = (box.y + box.h) * f
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset.Zero, Size(size.width, t))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(0f, b), Size(size.width, size.height - b))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(0f, t), Size(l, b - t))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(r, t), Size(size.width - r, b - t))
                    // Orange border + rule-of-thirds grid so the frame is clearly visible.
                    drawRect(Color(0xFFFFAB40), Offset(l, t), Size(r - l, b - t), style = Stroke(width = 2.dp.toPx()))
                    for (i in 1..2) {
                        val x = l + (r - l) * i / 3f
                        drawLine(Color.White.copy(alpha = 0.6f), Offset(x, t), Offset(x, b), strokeWidth = 1f)
                        val y = t + (b - t) * i / 3f
                        drawLine(Color.White.copy(alpha = 0.6f), Offset(l, y), Offset(r, y), strokeWidth = 1f)
                    }
                }
                // Face dot while the crop still covers the detected face.
                if (PassportCrop.faceInside(PassportCrop.Box(box.x, box.y, box.w, box.h), floatArrayOf(item.fcx * scale, item.fcy * scale))) {
                    Canvas(Modifier.fillMaxSize()) {
                        val f = viewW / iw
                        // The dot sits at a fixed point in the crop: centred horizontally and 42 %
                        // down from the top. It does not mark the detected face position.
                        drawCircle(Color(0xFFFF1744), 6f, Offset((box.x + box.w / 2) * f, (box.y + box.h * 0.42f) * f))
                    }
                }
            }
            androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Zoom", fontSize = 10.sp, modifier = Modifier.padding(horizontal = 4.dp))
                Slider(zoom, { z ->
                    zoom = z
                    // Centred resize to the slider's height, kept inside the image.
                    var nh = maxH - (maxH - minH) * z
                    var nw = nh * 7f / 9f
                    // Width is clamped first and then height, both keeping 9:7. Afterwards the box
                    // fits, so iw - nw and ih - nh are never negative for coerceIn.
                    if (nw > iw) { nw = iw.toFloat(); nh = nw * 9f / 7f }
                    if (nh > ih) { nh = ih.toFloat(); nw = nh * 7f / 9f }
                    // The new size is placed around the old centre, then shifted back inside the
                    // image if it overhangs an edge.
                    var x = box.x + box.w / 2 - nw / 2
                    var y = box.y + box.h / 2 - nh / 2
                    x = x.coerceIn(0f, iw - nw)
                    y = y.coerceIn(0f, ih - nh)
                    box = PassportCrop.Box(x, y, nw, nh)
                }, Modifier.weight(1f), valueRange = 0f..1f)
            }
            // The label shows the crop width as a percentage of the full image width.
            Text("${box.w.toInt()}×${box.h.toInt()} px  " + pct(box.w / iw) + " W", fontSize = 10.sp, color = MaterialTheme.colorScheme.outline)
            Row {
                TextButton(onDismiss, Modifier.weight(1f)) { Text("Cancel") }
                Button({ onUse(box) }, Modifier.weight(1f)) { Text("Use this") }
            }
        }
    } }
}

/**
 * Positive values get a leading "+", and zero gets no sign. For example, 0.5 gives "+50%" and
 * 0.004 rounds to "0%".
 */
fun pct(v: Float): String { val n = Math.round(100 * v); return (if (n > 0) "+" else "") + "$n%" }
