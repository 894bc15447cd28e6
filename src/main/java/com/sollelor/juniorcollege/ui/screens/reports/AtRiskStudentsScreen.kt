package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes

/** Students below 75 % attendance or failing the latest exam; export CSV, share PDF. */
@Composable
fun AtRiskStudentsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val viewModel: AtRiskStudentsViewModel = viewModel(factory = viewModelFactory {
        initializer {
            AtRiskStudentsViewModel(app.studentRepository, app.masterRepository, app.attendanceRepository, app.examModuleRepository)
        }
    })
    val rows by viewModel.rows.collectAsState()
    // A null uri means the picker was cancelled, and nothing is written.
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let { viewModel.exportCsv(context, it) }
    }

    AppScaffold(navController, "At-Risk Students", "at_risk_students", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                Text(
                    "${rows.size} student(s) below 75% attendance or below 33% in the latest exam",
                    color = if (rows.isEmpty()) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = ExportCsvAction(csvLauncher), modifier = Modifier.weight(1f), enabled = rows.isNotEmpty()) { Text("Export CSV") }
                    Button(onClick = ExportPdfAction(viewModel, context), modifier = Modifier.weight(1f), enabled = rows.isNotEmpty()) { Text("Share PDF") }
                }
            }
            if (rows.isEmpty()) EmptyState("No student is at risk.")
            else LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(rows, key = { it.studentId }) { row ->
                    Card(Modifier.fillMaxWidth().clickable { navController.navigate(Routes.studentProfile(row.studentId)) }) {
                        AtRiskCardContent(row)(this)
                    }
                }
            }
        }
    }
}
