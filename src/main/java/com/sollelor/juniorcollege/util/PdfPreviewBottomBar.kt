/*
 * Bottom bar of the preview screen, with Share and Print buttons that each pass the activity and
 * the PDF URI to PdfExporter. The buttons are equal-width, with fixed gaps between them.
 */
package com.sollelor.juniorcollege.util

import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PdfPreviewActivity.PdfPreviewBottomBar(uri: Uri) {
    BottomAppBar {
        // Spacers of 10 dp at both ends and 12 dp between the buttons set the gaps. The weight
        // modifiers split the remaining row width evenly.
        Spacer(Modifier.width(10.dp))
        OutlinedButton(
            onClick = { PdfExporter.shareChooser(this@PdfPreviewBottomBar, uri) },
            modifier = Modifier.weight(1f)
        ) {
            ShareLabel()
        }
        Spacer(Modifier.width(12.dp))
        Button(
            onClick = { PdfExporter.printPdf(this@PdfPreviewBottomBar, uri) },
            modifier = Modifier.weight(1f)
        ) {
            PrintLabel()
        }
        Spacer(Modifier.width(10.dp))
    }
}

@Composable
internal fun ShareLabel() { Text("Share") }

@Composable
internal fun PrintLabel() { Text("Print") }
