/*
 * Moves the crop box by dragging. Each drag delta is scaled from display to source pixels and
 * added to the box's centre x and its top y. PassportCrop.clamp then rebuilds the box with its
 * current height.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.sollelor.juniorcollege.util.PassportCrop

suspend fun PointerInputScope.detectAdjustDrag(
    iw: Int,
    ih: Int,
    viewWidth: MutableState<Float>,
    box: MutableState<PassportCrop.Box>,
) {
    detectDragGestures(
        onDrag = { change, drag ->
            change.consume()
            // display px -> source px
            val s = iw / viewWidth.value
            box.value = PassportCrop.clamp(iw, ih, box.value.x + box.value.w / 2f + drag.x * s, box.value.y + drag.y * s, box.value.h)
        },
    )
}
