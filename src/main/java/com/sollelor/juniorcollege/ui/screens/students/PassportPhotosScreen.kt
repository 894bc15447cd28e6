/*
 * Lets a user pick a class and a stream, has the view model find and crop each student's photo
 * around the face, and shows the results in a grid with shared brightness and contrast sliders and
 * save or share buttons. Tapping a cell opens AdjustDialog. That dialog edits the crop box in
 * full-size source pixels, locked to a 7:9 width-to-height ratio. It hands the box back in the
 * item's analysis-size coordinates. The chosen box and the checked flag are written onto the
 * shared PassportItem itself, and the view model then rebuilds that item's thumbnail.
 */
package com.sollelor.juniorcollege.ui.screens.students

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
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown

@Composable
fun PassportPhotosScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    // The cast throws ClassCastException if the application object is not a SollelorApp.
    val app = ctx.applicationContext as SollelorApp
    // The factory only runs when no view model exists yet in this store, so a later userName does
    // not rebuild it.
    val vm: PassportPhotosViewModel = viewModel(
        factory = viewModelFactory { initializer { PassportPhotosViewModel(app, userName) } },
    )
    // Classes and streams are collected with an empty list as the starting value; items, status,
    // busy and look below are read from their current state values.
    val cls by vm.classes.collectAsState(emptyList())
    val sts by vm.streams.collectAsState(emptyList())
    val items by vm.items.collectAsState()
    val status by vm.status.collectAsState()
    val busy by vm.busy.collectAsState()
    val look by vm.look.collectAsState()
    // Plain remember keeps these choices only while this composition lives; a recreated activity
    // starts with nothing picked.
    var clsId by remember { mutableStateOf<Long?>(null) }
    var strId by remember { mutableStateOf<Long?>(null) }
    // A non-null item here is what shows AdjustDialog.
    var adjusting by remember { mutableStateOf<PassportItem?>(null) }
    var confirmSave by remember { mutableStateOf(false) }
    // With class "Form 2" and stream "East" this gives "Photos Form 2 East", and each run of
    // characters other than letters, digits and '+' becomes "_", so "Photos_Form_2_East". With
    // nothing picked it is "Photos_".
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
        // Each setter copies the other id into a local so it can be null-checked, and only calls
        // findFaces once both ids are set; clearing a picker does not clear the items already
        // found.
        passportPhotoGrid(cls, clsId, sts, strId, busy, vm, look, clsSet = { clsId = it; val st = strId; if (it != null && st != null) vm.findFaces(it, st) },
            strSet = { strId = it; val c = clsId; if (c != null && it != null) vm.findFaces(c, it) },
            // finish writes the ZIP and opens the share sheet itself.
            status, items, confirmSave = { confirmSave = true }, doExport = {
                vm.finish(ctx, saveToCloud = false, zipName = zipName)
            }, openAdjust = { adjusting = it },
        )
    }
    }
    // onUse receives the box in analysis coordinates, marks the item as checked, asks for a new
    // thumbnail and closes the dialog.
    adjusting?.let { it ->
        AdjustDialog(it, onDismiss = { adjusting = null }, onUse = { b -> it.box = b; it.checked = true; vm.refreshThumb(it); adjusting = null })
    }

    // Confirm replacing photos with the cropped versions.
    if (confirmSave) {
        // The count shown covers every item in the list, whether or not its box was set by hand.
        AlertDialog(onDismissRequest = { confirmSave = false },
            confirmButton = { TextButton(onClick = {
                // finish saves, writes the ZIP and opens the share sheet; the status line reports.
                vm.finish(ctx, saveToCloud = true, zipName = zipName)
                confirmSave = false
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
    // Decoding is keyed on the item, so a different item decodes again; the previous bitmap is
    // recycled by the effect below.
    val bmp = remember(item) { PassportCrop.decode(item.source) }
    // Free the bitmap when the dialog leaves (manual adjust / dismiss / save).
    DisposableEffect(bmp) { onDispose { bmp?.recycle() } }
    // An undecodable source closes the dialog straight away instead of drawing it.
    if (bmp == null) { onDismiss(); return }
    val img = remember(bmp) { bmp.asImageBitmap() }
    val iw = bmp.width; val ih = bmp.height
    // The analyse thumb is downscaled; scale the saved box into source pixels.
    val scale = iw.toFloat() / item.width
    var box by remember { mutableStateOf(PassportCrop.Box(item.box.x * scale, item.box.y * scale, item.box.w * scale, item.box.h * scale)) }
    // This is the tallest 7:9 box that fits. A 1400×1000 image allows 1800 by width, so maxH is
    // 1000; a 700×1200 image gives 900.
    val maxH = min(ih.toFloat(), iw * 9f / 7f)
    val minH = maxH * 0.25f
    // Zoom 0 means the largest box and 1 the smallest. With maxH 1000 and minH 250, a 625 px box
    // gives 375/750 = 0.5.
    var zoom by remember { mutableStateOf(((maxH - box.h) / (maxH - minH)).coerceIn(0f, 1f)) }
    // viewW starts at 1 so divisions by it are defined before the first size report.
    var viewW by remember { mutableStateOf(1f) }

    Dialog(onDismissRequest = onDismiss) { Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(item.student.studentName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1)
            // Video-editor frame, tighter width so it isn't huge; height fixed by the 3.5×4.5 ratio.
            val vw = 150f; val vh = vw * 9f / 7f
            // The pointerInput key is Unit, so the gesture loop is not restarted on recomposition;
            // it reads box from state on each event.
            Box(
                Modifier.size(vw.dp, vh.dp).background(Color.Black).clip(RoundedCornerShape(4.dp))
                    .onSizeChanged { s -> viewW = s.width.toFloat() }
                    .pointerInput(Unit) {
                        // Drag to pan + pinch/scroll to resize in one gesture, so they work together.
                        awaitEachGesture {
                            // Passing false lets the gesture start even when the down event has
                            // already been consumed.
                            awaitFirstDown(requireUnconsumed = false)
                            var bw = box.w
                            // bh holds the height for the current gesture, so a pure drag keeps
                            // the size it had at touch-down.
                            var bh = box.h
                            do {
                                val ev = awaitPointerEvent()
                                val drag = ev.calculatePan()
                                val z = ev.calculateZoom()
                                // Mouse-wheel deltas from all pointer changes are added into one
                                // value.
                                val scroll = ev.changes.sumOf { c -> c.scrollDelta.y.toDouble() }.toFloat()
                                if (drag != Offset.Zero || z != 1f || scroll != 0f) {
                                    // Zoom: a live per-frame target height (centred), clamped to the limits.
                                    val targetH = if (kotlin.math.abs(z - 1f) > 0.001f) {
                                        // A pinch that spreads the fingers (z above 1) shrinks the
                                        // box, which zooms in: a 600 px height at z 1.2 becomes
                                        // 500.
                                        box.h / z
                                    } else if (scroll != 0f) {
                                        // One scroll step down shrinks the height by 4 %, so 600
                                        // becomes 576; scrolling up grows it.
                                        box.h * (1f - scroll * 0.04f)
                                    } else bh
                                    bh = targetH.coerceIn(minH, maxH)
                                    bw = bh * 7f / 9f
                                    // Resolve one box in source px: centre drag, else keep centre; clamp in bounds.
                                    val k = iw.toFloat() / viewW
                                    val cx = box.x + box.w / 2 + drag.x * k
                                    val cy = box.y + box.h / 2 + drag.y * ih / size.height
                                    // The clamp gets the centre x, the top edge that keeps cy at
                                    // the centre, and the new height.
                                    box = PassportCrop.clamp(iw, ih, cx, cy - bh / 2, bh)
                                }
                                // Consume so the scrollable parent grid/dialog doesn't also react.
                                ev.changes.forEach { c -> c.consume() }
                            } while (ev.changes.any { c -> c.pressed })
                            // The slider position is only brought back in line with the box when
                            // the gesture ends, from the last clamped height.
                            zoom = ((maxH - bh) / (maxH - minH)).coerceIn(0f, 1f)
                        }
                    },
            ) {
                // FillBounds ignores the image's own ratio, which is why the overlay maps x and y
                // separately.
                Image(img, null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                // Darken outside the crop rect.
                Canvas(Modifier.fillMaxSize()) {
                    // f and g turn source pixels into frame pixels on each axis.
                    val f = viewW / iw; val g = size.height / ih
                    val l = box.x * f; val t = box.y * g; val r = (box.x + box.w) * f; val b = (box.y + box.h) * g
                    // Four rectangles shade the area outside the box: full-width strips above and
                    // below it, then the left and right parts between its top and bottom.
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset.Zero, Size(size.width, t))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(0f, b), Size(size.width, size.height - b))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(0f, t), Size(l, b - t))
                    drawRect(Color.Black.copy(alpha = 0.55f), Offset(r, t), Size(size.width - r, b - t))
                    // Orange border + rule-of-thirds grid so the frame is clearly visible.
                    drawRect(Color(0xFFFFAB40), Offset(l, t), Size(r - l, b - t), style = Stroke(width = 2.dp.toPx()))
                    // Lines at one third and two thirds of the box in each direction.
                    for (i in 1..2) {
                        val x = l + (r - l) * i / 3f
                        drawLine(Color.White.copy(alpha = 0.6f), Offset(x, t), Offset(x, b), strokeWidth = 1f)
                        val y = t + (b - t) * i / 3f
                        drawLine(Color.White.copy(alpha = 0.6f), Offset(l, y), Offset(r, y), strokeWidth = 1f)
                    }
                }
                // Face dot while the crop still covers the detected face (the eye line of the
                // automatic box: centred, 40 % down).
                val fx = (item.auto.x + item.auto.w / 2) * scale
                // This point is taken from the automatic box, centred across it and 40 % of the
                // way down, scaled into source pixels.
                val fy = (item.auto.y + item.auto.h * 0.40f) * scale
                // The dot only appears while that point lies inside the current box, but it is
                // drawn at the box's centre x and 42 % down the box.
                if (fx in box.x..(box.x + box.w) && fy in box.y..(box.y + box.h)) {
                    Canvas(Modifier.fillMaxSize()) {
                        val f = viewW / iw
                        drawCircle(Color(0xFFFF1744), 6f, Offset((box.x + box.w / 2) * f, (box.y + box.h * 0.42f) * size.height / ih))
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
                    // Both checks shrink the box until it fits the image while keeping the 7:9
                    // ratio.
                    if (nw > iw) { nw = iw.toFloat(); nh = nw * 9f / 7f }
                    if (nh > ih) { nh = ih.toFloat(); nw = nh * 7f / 9f }
                    // The box keeps its centre, then is shifted back inside the image edges.
                    var x = box.x + box.w / 2 - nw / 2
                    var y = box.y + box.h / 2 - nh / 2
                    x = x.coerceIn(0f, iw - nw)
                    y = y.coerceIn(0f, ih - nh)
                    box = PassportCrop.Box(x, y, nw, nh)
                }, Modifier.weight(1f), valueRange = 0f..1f)
            }
            // The width is shown as a share of the image width, so 0.35 reads "+35%".
            Text("${box.w.toInt()}×${box.h.toInt()} px  " + pct(box.w / iw) + " W", fontSize = 10.sp, color = MaterialTheme.colorScheme.outline)
            Row {
                TextButton(onDismiss, Modifier.weight(1f)) { Text("Cancel") }
                // Dividing by scale returns the box to the analysis-image coordinates that the
                // item stores.
                Button({ onUse(PassportCrop.Box(box.x / scale, box.y / scale, box.w / scale, box.h / scale)) }, Modifier.weight(1f)) { Text("Use this") }
            }
        }
    } }
}

/**
 * The value is rounded to a whole percent and a "+" is added only above zero. So 0.004 gives "0%",
 * and -0.15 keeps its own minus as "-15%".
 */
fun pct(v: Float): String { val n = Math.round(100 * v); return (if (n > 0) "+" else "") + "$n%" }

/**
 * The grid's content: the class/stream pickers, look sliders, status and the save / share buttons
 * across the full width, then one cell per photo (tap to adjust its box).
 */
private fun LazyGridScope.passportPhotoGrid(
    cls: List<ClassEntity>, clsId: Long?, sts: List<StreamEntity>, strId: Long?, busy: Boolean,
    vm: PassportPhotosViewModel, look: PassportCrop.Look, clsSet: (Long?) -> Unit, strSet: (Long?) -> Unit,
    status: String, items: List<PassportItem>, confirmSave: () -> Unit, doExport: () -> Unit,
    openAdjust: (PassportItem) -> Unit,
) {
    // maxLineSpan makes this header cell take the whole row, whatever number of columns the
    // adaptive grid picks.
    item(span = { GridItemSpan(maxLineSpan) }) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                "Pick a class and stream: each student's photo is pulled from the cloud and cropped to " +
                    "passport size around the face. Tap a photo to move or zoom its box.",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LabeledDropdown("Class", cls, clsId, { it.id }, { it.name }, clsSet, Modifier.weight(1f))
                LabeledDropdown("Stream", sts, strId, { it.id }, { it.name }, strSet, Modifier.weight(1f))
            }
            Text("Brightness ${pct(look.bright)}", style = MaterialTheme.typography.labelMedium)
            // The slider range -0.2 to 0.4 is labelled "-20%" to "+40%". Each move sends a copy of
            // the look with one field changed.
            Slider(look.bright, { vm.setLook(look.copy(bright = it)) }, valueRange = -0.2f..0.4f)
            Text("Contrast ${pct(look.contrast)}", style = MaterialTheme.typography.labelMedium)
            Slider(look.contrast, { vm.setLook(look.copy(contrast = it)) }, valueRange = -0.2f..0.4f)
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (status.isNotBlank()) Text(status, style = MaterialTheme.typography.bodySmall)
            // Both buttons stay hidden while work is running or when there are no items.
            if (items.isNotEmpty() && !busy) {
                Button(onClick = confirmSave, modifier = Modifier.fillMaxWidth()) { Text("Save to the ERP and share") }
                OutlinedButton(onClick = doExport, modifier = Modifier.fillMaxWidth()) { Text("Share as one ZIP only") }
            }
        }
    }
    // Student ids are the grid keys, so they must be unique within the list.
    items(items, key = { it.student.id }) { item ->
        Column(Modifier.clickable { openAdjust(item) }, horizontalAlignment = Alignment.CenterHorizontally) {
            val thumb = item.thumb
            // When there is no thumbnail yet, a plain box of the same size keeps the cell's shape.
            if (thumb != null) Image(thumb.asImageBitmap(), item.student.studentName, Modifier.size(104.dp, 134.dp))
            else Box(Modifier.size(104.dp, 134.dp).background(MaterialTheme.colorScheme.surfaceVariant))
            // A blank roll number falls back to the student's name.
            Text(item.student.rollNo.ifBlank { item.student.studentName }, fontSize = 11.sp, maxLines = 1)
            // In this file, only the dialog's onUse sets checked, so the hint stays until a box is
            // accepted by hand.
            if (!item.checked) Text("Set the box", fontSize = 10.sp, color = MaterialTheme.colorScheme.error)
        }
    }
}
