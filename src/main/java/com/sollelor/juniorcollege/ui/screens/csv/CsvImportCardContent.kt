/*
 * Renders the admission-documents section: a bold title, a caption listing the expected CSV
 * columns, and three buttons whose only job is to launch an activity-result launcher passed in by
 * the caller. What happens with the returned Uri belongs entirely to the caller's callbacks; this
 * composable supplies only the suggested file names and the MIME filter. "Save template" and
 * "Export roster" pass a file name, while "Open & save as…" passes an array of MIME types. That
 * button is also the only one disabled while busy is true.
 */
package com.sollelor.juniorcollege.ui.screens.csv

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Reading busy.value during composition subscribes to it, so the open button re-enables as soon as
 * the caller sets the state back to false.
 */
@Composable
internal fun CsvImportCardContent(
    documentsSave: ManagedActivityResultLauncher<String, Uri?>,
    busy: State<Boolean>,
    documentsOpen: ManagedActivityResultLauncher<Array<String>, Uri?>,
    documentsExportLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Admission documents",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "AdmissionNo, RollNo, StudentName, Yes/No for each original and copy submitted at admission, then DocumentTaken/TakenDate/GivenBy/ExpectedReturnDate if an original was taken back.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.outline,
        )
        Spacer(Modifier.height(10.dp))
        // Both buttons take weight(1f), so they split the row's width equally after the 8 dp gap.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = { documentsSave.launch("admission-documents-template.csv") },
                modifier = Modifier.weight(1f),
            ) { Text("Save template") }
            Button(
                onClick = { documentsOpen.launch(arrayOf("text/*")) },
                enabled = !busy.value,
                modifier = Modifier.weight(1f),
            ) { Text("Open & save as…") }
        }
        Spacer(Modifier.height(8.dp))
        // This button does not check busy, so an export can be launched while an open is still in
        // progress.
        OutlinedButton(
            onClick = { documentsExportLauncher.launch("admission-documents-export.csv") },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Export roster") }
    }
}
