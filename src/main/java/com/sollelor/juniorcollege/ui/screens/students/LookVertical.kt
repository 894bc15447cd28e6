package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.runtime.State
import com.sollelor.juniorcollege.util.PassportCrop

private class LookVertical(
    private val vm: PassportPhotosViewModel,
    private val lookState: State<PassportCrop.Look>
) : (Float) -> Unit {
    /**
     * Copies the current look so only contrast changes and other fields stay.
     */
    override fun invoke(value: Float) {
        vm.setLook(lookState.value.copy(contrast = value))
    }
}
