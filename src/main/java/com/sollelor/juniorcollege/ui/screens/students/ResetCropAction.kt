/*
 * Resets the box to the item's automatic crop scaled by k. It then sets zoom to the inverse of
 * ZoomChangeHandler's height formula.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.PassportCrop

class ResetCropAction(
    private val item: PassportItem,
    private val k: Float,
    private val maxH: Float,
    private val minH: Float,
    private val box: MutableState<PassportCrop.Box>,
    private val zoom: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        box.value = PassportCrop.Box(item.auto.x * k, item.auto.y * k, item.auto.w * k, item.auto.h * k)
        // With maxH 800, minH 200 and h 500, zoom is 0.5; heights outside the range clamp to 0 or
        // 1.
        zoom.value = ((maxH - box.value.h) / (maxH - minH)).coerceIn(0f, 1f)
    }
}
