/*
 * Wraps CsvImportCardContent in a full-width Card, forwarding all four launchers and the busy
 * state unchanged and in the same order.
 */
package com.sollelor.juniorcollege.ui.screens.csv

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

@Composable
internal fun CsvImportItem(
    documentsSave: ManagedActivityResultLauncher<String, Uri?>,
    busy: State<Boolean>,
    documentsOpen: ManagedActivityResultLauncher<Array<String>, Uri?>,
    documentsExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    // The Card only provides the surface and width; the inner Column adds the 16 dp padding.
    Card(
        modifier = Modifier.fillMaxWidth(),
        content = {
            CsvImportCardContent(documentsSave, busy, documentsOpen, documentsExportLauncher)
        },
    )
}
