package com.sollelor.juniorcollege.ui.screens.csv

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun PickPhotosClick(
    photosOpen: ManagedActivityResultLauncher<String, List<Uri>>,
) {
    photosOpen.launch("image/*")
}
