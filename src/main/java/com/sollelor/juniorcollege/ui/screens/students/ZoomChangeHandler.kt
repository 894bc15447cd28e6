/*
 * Stores the new zoom and maps it linearly to a box height, from maxH at 0 to minH at 1. The box
 * is resized about its centre and passed through PassportCrop.clamp.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.PassportCrop

class ZoomChangeHandler(
    private val maxH: Float,
    private val minH: Float,
    private val iw: Int,
    private val ih: Int,
    private val zoom: MutableState<Float>,
    private val box: MutableState<PassportCrop.Box>,
) : (Float) -> Unit {
    override fun invoke(z: Float) {
        zoom.value = z
        // With z = 0.5, maxH 800 and minH 200, h = 800 − 600 × 0.5 = 500.
        val h = maxH - (maxH - minH) * z
        val x = box.value.x
        val w = box.value.w
        // keep the box vertically centred while its height changes
        val y = box.value.y + box.value.h / 2f - h / 2f
        box.value = PassportCrop.clamp(iw, ih, x + w / 2f, y, h)
    }
}
