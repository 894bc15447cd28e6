package com.sollelor.juniorcollege.ui.screens.events

import androidx.activity.compose.ManagedActivityResultLauncher

internal class PickImageAction(
    private val picker: ManagedActivityResultLauncher<String, *>,
) : () -> Unit {
    override fun invoke() {
        // The filter accepts any image MIME subtype, such as image/png.
        picker.launch("image/*")
    }
}
