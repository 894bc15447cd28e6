/*
 * Top app bar of the preview screen, with a "Preview" title and a back arrow. Tapping the arrow
 * calls finish on the activity and closes the preview.
 */
package com.sollelor.juniorcollege.util

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PdfPreviewActivity.PdfPreviewTopBar() {
    TopAppBar(
        title = { PdfPreviewTitle() },
        navigationIcon = {
            IconButton(onClick = { finish() }) { BackIcon() }
        }
    )
}

@Composable
internal fun PdfPreviewTitle() { Text("Preview") }

@Composable
internal fun BackIcon() { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
