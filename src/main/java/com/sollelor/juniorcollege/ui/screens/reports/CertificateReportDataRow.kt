package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One student of the certificate report: the selected documents as Yes/No, then what is missing. */
@Composable
fun CertificateReportDataRow(doc: CertRow, selectedColumns: List<DocColumn>) {
    // Missing is checked over every document, as in the exports, not only the selected columns.
    val missing = doc.missing(DOC_COLUMNS)
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("${doc.student.rollNo}  •  ${doc.student.studentName}", fontWeight = FontWeight.SemiBold)
            if (selectedColumns.isNotEmpty()) {
                Text(
                    selectedColumns.joinToString("   ") { "${it.label}: ${if (it.get(doc.docs)) "Yes" else "No"}" },
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                if (missing.isEmpty()) "All documents submitted" else "Missing: " + missing.joinToString(", ") { it.label },
                style = MaterialTheme.typography.bodySmall,
                color = if (missing.isEmpty()) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
            )
            val status = doc.statusText()
            if (status.isNotEmpty()) {
                Text(status, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
            }
        }
    }
}

/** Closing line under the certificate table. */
@Composable
fun TableFooterHint() {
    Text(
        "Documents are ticked on each student's Documents page. Export CSV / PDF for the full table.",
        modifier = Modifier.padding(vertical = 12.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.outline,
    )
}
