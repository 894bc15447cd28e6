/*
 * Shows a report screen for +2 Second Year students and turns the rows from a view model into a
 * filterable list of cards. The view model is built from four application-wide repositories and
 * exposes its rows as a state flow, which the screen collects. One switch controls two things:
 * which cards are shown and the flag passed to both export actions, so an export covers the same
 * set of students as the list. The file also has a document check that needs every required
 * certificate flag to be set on a student's record.
 */
package com.sollelor.juniorcollege.ui.screens.reports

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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold

/**
 * Lists +2 Second Year students that still have at least one gap before the
 * board exam, with CSV export and sharing of the report.
 */
@Composable
fun BoardExamReadinessScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    // The same context is used to reach the application object and is passed to both export calls.
    val context = LocalContext.current
    // Throws ClassCastException if the application class is not SollelorApp.
    val app = context.applicationContext as SollelorApp

    // The factory's initializer runs only when no view model of this type exists yet for the
    // current owner. Later recompositions get the existing instance, so the repositories are read
    // from the app only once.
    val viewModel: BoardExamReadinessViewModel = viewModel(
        factory = viewModelFactory {
            initializer { BoardExamReadinessViewModel(app.studentRepository, app.masterRepository, app.attendanceRepository, app.studentDocumentsRepository) }
        }
    )

    // Each new emission from the view model's rows flow recomposes the screen, so the counts and
    // the list stay in step with it.
    val rows by viewModel.rows.collectAsState()
    // The filter starts on, so the first view lists only students with gaps. Because it is held
    // with remember, it resets to true if the activity is recreated.
    var showOnlyIssues by remember { mutableStateOf(true) }

    // The system picker returns null when the user cancels, in which case nothing is written.
    // Otherwise the CSV is written with the current filter setting.
    val csvLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri -> if (uri != null) viewModel.exportCsv(context, uri, showOnlyIssues) }

    // Filtering is recomputed only when the rows or the switch change. For example, with 40 rows
    // of which 12 have issues, 12 cards show when the switch is on and 40 when it is off.
    val visibleRows = remember(rows, showOnlyIssues) {
        rows.filter { if (showOnlyIssues) it.issues.isNotEmpty() else true }
    }
    // The count is keyed only on the rows, so the header always counts over all students, whatever
    // the switch says.
    val notReadyCount = remember(rows) { rows.count { it.issues.isNotEmpty() } }

    AppScaffold(
        navController = navController,
        title = "Board Exam Readiness",
        currentRoute = "board_exam_readiness",
        userName = userName,
        onLogout = onLogout
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // With "0 of 40", the text uses the outline colour. Any non-zero count switches it
                // to the error colour.
                Text(
                    "$notReadyCount of ${rows.size} +2 Second Year students have at least one gap before the board exam",
                    color = if (notReadyCount > 0) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "Show only students with a gap",
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Toggling the switch only re-filters rows that are already loaded and changes
                    // what the exports receive. It does not reload any data.
                    Switch(checked = showOnlyIssues, onCheckedChange = { showOnlyIssues = it })
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The string passed to launch is only a suggested file name, and the user may
                    // change it in the picker.
                    OutlinedButton(
                        onClick = { csvLauncher.launch("6_board_exam_readiness.csv") },
                        modifier = Modifier.weight(1f)
                    ) { Text("Export CSV", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis) }
                    // Unlike the CSV export, this action opens no picker. It hands the context and
                    // the filter flag straight to the view model.
                    Button(
                        onClick = { viewModel.exportPdf(context, showOnlyIssues) },
                        modifier = Modifier.weight(1f)
                    ) { Text("Share", maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis) }
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(visibleRows) { row ->
                    Card(colors = CardDefaults.cardColors(
                        containerColor = if (row.issues.isNotEmpty()) MaterialTheme.colorScheme.errorContainer
                                         else MaterialTheme.colorScheme.surfaceVariant
                    )) {
                        Column(Modifier.padding(12.dp)) {
                            Text("${row.name} (${row.classStream})",
                                style = MaterialTheme.typography.titleSmall)
                            // Issues are joined with a bullet. "Looks complete" can only appear
                            // when the switch is off, because the filter otherwise hides rows with
                            // no issues.
                            Text(
                                if (row.issues.isEmpty()) "Looks complete" else row.issues.joinToString(" • "),
                                style = MaterialTheme.typography.bodySmall,
                                color = if (row.issues.isNotEmpty()) MaterialTheme.colorScheme.onErrorContainer
                                        else MaterialTheme.colorScheme.outline
                            )
                            // The percentage is formatted with the default locale to one decimal,
                            // so 87.456 shows as "87.5". Some locales use a comma as the decimal
                            // separator instead.
                            Text("Attendance: ${"%.1f".format(row.attendancePercent)}% • Incomplete docs: ${row.incompleteDocs}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.outline)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A null record counts as incomplete. All nine flags must be true, and the check stops at the
 * first one that is false.
 */
fun docsComplete(d: StudentDocumentsEntity?): Boolean =
    d != null && d.tenthCertificate && d.conductCertificate && d.migrationCertificate && d.slc &&
    d.aadhaarCopy && d.casteCertificateCopy && d.residenceCertificateCopy && d.incomeCertificateCopy && d.bankPassbookCopy
