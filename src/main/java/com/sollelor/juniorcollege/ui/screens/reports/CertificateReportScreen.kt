/*
 * Renders a report of students' admission documents, with a summary count, chips that choose which
 * document columns appear, a switch to show only deficient students, and CSV and PDF export. Rows,
 * selected column ids and the deficient-only flag live in CertificateReportViewModel and are
 * collected here as Compose state, while chip, switch and button actions call back into the view
 * model. Rows are filtered on this screen against all of DOC_COLUMNS, whatever columns are
 * selected, but the table shows only the selected columns. CSV export first opens the system
 * create-document picker, and PDF export calls the view model directly.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.runtime.rememberUpdatedState
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fixed order of document columns, shared by the chip grid, the table columns and every deficiency
 * check, so adding an entry here changes all three at once.
 */
internal val DOC_COLUMNS = listOf(
    DocColumnTenthCertificate, DocColumnConductCertificate, DocColumnMigrationCertificate,
    DocColumnSlc, DocColumnAadhaarCopy, DocColumnCasteCertificateCopy,
    DocColumnResidenceCertificateCopy, DocColumnIncomeCertificateCopy, DocColumnBankPassbookCopy,
)

@Composable
fun CertificateReportScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // Throws ClassCastException if the manifest's application class is not SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The factory runs only when no CertificateReportViewModel exists yet for this owner, so the
    // repositories are read once and the same instance, with its selections, survives
    // recomposition.
    val viewModel: CertificateReportViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                CertificateReportViewModel(app.studentRepository, app.studentDocumentsRepository)
            }
        }
    )

    val rows by viewModel.rows.collectAsState()
    val selectedColumns by viewModel.selectedColumns.collectAsState()
    val showOnlyDeficient by viewModel.showOnlyDeficient.collectAsState()

    // The picker returns a null uri when the user cancels, and then nothing is exported.
    val csvLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri -> uri?.let { viewModel.exportCsv(context, it) } }

    // Recomputed only when rows or the switch change. Deficiency uses the full DOC_COLUMNS list,
    // not the selected columns, so with the switch on, a student missing only an unselected
    // document still appears, with every shown cell possibly complete.
    val visibleRows = remember(rows, showOnlyDeficient) {
        rows.filter { student ->
            if (!showOnlyDeficient) true
            else student.missing(DOC_COLUMNS).isNotEmpty()
        }
    }

    // Counted over all rows rather than visibleRows, so the summary stays the same when the switch
    // is toggled.
    val deficientCount = remember(rows) { rows.count { it.missing(DOC_COLUMNS).isNotEmpty() } }

    AppScaffold(
        navController = navController,
        title = "Certificate Report",
        currentRoute = "certificate_report",
        userName = userName,
        onLogout = onLogout
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            // ── Filter / action panel ─────────────────────────────────────
            Column(modifier = Modifier.padding(16.dp)) {
                // Drawn in the error colour whenever at least one student is deficient, otherwise
                // in the muted outline colour.
                Text(
                    "$deficientCount of ${rows.size} active students are missing at " +
                            "least one admission document",
                    color = if (deficientCount > 0) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(10.dp))
                Text(
                    "Columns to include",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(4.dp))

                // Lays chips out three per row: the nine columns give three full rows, and a tenth
                // entry would start a fourth row holding one chip.
                DOC_COLUMNS.chunked(3).forEach { rowCols ->
                    Row(
                        modifier = Modifier.padding(vertical = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        rowCols.forEach { col ->
                            FilterChip(
                                selected = col.id in selectedColumns,
                                onClick = {
                                    viewModel.toggleColumn(col.id)
                                },
                                label = { Text(col.label, style = MaterialTheme.typography.labelSmall) }
                            )
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Show only deficient",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = showOnlyDeficient,
                        onCheckedChange = { viewModel.setShowOnlyDeficient(it) }
                    )
                }

                Spacer(Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Both export buttons are disabled while no column is selected. The suggested
                    // file name ends in the current date as yyyyMMdd in the device locale, and the
                    // user may still rename it in the picker.
                    OutlinedButton(
                        onClick = {
                            val stamp = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
                            csvLauncher.launch("certificate_report_$stamp.csv")
                        },
                        modifier = Modifier.weight(1f),
                        enabled = selectedColumns.isNotEmpty()
                    ) { Text("Export CSV") }
                    // No file picker here; where and how the PDF is written is left to the view
                    // model.
                    Button(
                        onClick = { viewModel.exportPdf(context) },
                        modifier = Modifier.weight(1f),
                        enabled = selectedColumns.isNotEmpty()
                    ) { Text("Export PDF") }
                }
            }

            // ── Table ─────────────────────────────────────────────────────
            val shownColumns = rememberUpdatedState(DOC_COLUMNS.filter { it.id in selectedColumns })
            // shownColumns, built just above, keeps DOC_COLUMNS order rather than the order chips
            // were toggled, and is passed as a State so certificateReportRows reads the latest
            // selection.
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                certificateReportRows(visibleRows, shownColumns)
            }
        }
    }
}
