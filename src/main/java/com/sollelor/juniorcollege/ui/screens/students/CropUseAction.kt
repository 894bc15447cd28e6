/*
 * Hands the current box to onUse after dividing every field by k, which undoes the factor k that
 * ResetCropAction multiplies in.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.MutableState
import com.sollelor.juniorcollege.util.PassportCrop

class CropUseAction(
    private val onUse: (PassportCrop.Box) -> Unit,
    private val k: Float,
    private val box: MutableState<PassportCrop.Box>,
) : () -> Unit {
    override fun invoke() {
        onUse(PassportCrop.Box(box.value.x / k, box.value.y / k, box.value.w / k, box.value.h / k))
    }
}
