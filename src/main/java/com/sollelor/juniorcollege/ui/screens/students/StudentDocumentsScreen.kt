/*
 * Edits one student's document checklist and loan record. StudentDocumentsViewModel, built from
 * the documents and student repositories, supplies the student's name, the stored documents row
 * and a one-shot message. The screen copies the row into local state, lets the checkboxes and
 * fields change that copy, and sends the whole copy to vm.save. Messages from the view model
 * appear as snackbars and are cleared once shown.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/** The documents a student handed in (ticks), and any original lent back out to them; saved as one row. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentDocumentsScreen(navController: NavController, studentId: Long) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: StudentDocumentsViewModel = viewModel(
        factory = viewModelFactory {
            initializer { StudentDocumentsViewModel(app.studentDocumentsRepository, app.studentRepository, studentId) }
        }
    )
    // Collected without initial values, so these are StateFlows read from their current value.
    val name by vm.studentName.collectAsState()
    val saved by vm.documents.collectAsState()
    val message by vm.message.collectAsState()
    // The edited copy starts from the stored row once it loads (or a blank one).
    var row by remember(saved) { mutableStateOf(saved ?: StudentDocumentsEntity(studentId = studentId)) }
    val snackbar = remember { SnackbarHostState() }
    // Keyed on message: each new message is shown, and after showSnackbar returns the view model
    // is told to clear it. Clearing to null reruns the effect with nothing to show, and it also
    // lets a later identical message appear again. If a new message arrives while one is showing,
    // the effect restarts with the new one.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Documents") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The name is shown exactly as the view model provides it.
            Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            Text("Submitted", style = MaterialTheme.typography.titleSmall)
            // Each tick only replaces the local copy, so nothing is stored until Save. Because row
            // is remembered against saved, a new emission of the stored row replaces any unsaved
            // edits.
            DocCheck("10th certificate", row.tenthCertificate) { row = row.copy(tenthCertificate = it) }
            DocCheck("Conduct certificate", row.conductCertificate) { row = row.copy(conductCertificate = it) }
            DocCheck("Migration certificate", row.migrationCertificate) { row = row.copy(migrationCertificate = it) }
            DocCheck("School leaving certificate", row.slc) { row = row.copy(slc = it) }
            DocCheck("Aadhaar copy", row.aadhaarCopy) { row = row.copy(aadhaarCopy = it) }
            DocCheck("Caste certificate copy", row.casteCertificateCopy) { row = row.copy(casteCertificateCopy = it) }
            DocCheck("Residence certificate copy", row.residenceCertificateCopy) { row = row.copy(residenceCertificateCopy = it) }
            DocCheck("Income certificate copy", row.incomeCertificateCopy) { row = row.copy(incomeCertificateCopy = it) }
            DocCheck("Bank passbook copy", row.bankPassbookCopy) { row = row.copy(bankPassbookCopy = it) }
            Spacer(Modifier.height(12.dp))
            Text("Original taken back by the student", style = MaterialTheme.typography.titleSmall)
            // These fields describe a single original lent out. The document name and the name of
            // whoever gave it are saved as typed, with no checks.
            OutlinedTextField(row.docTaken, { row = row.copy(docTaken = it) }, label = { Text("Document") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            DateField("Taken on", row.takenDate, { row = row.copy(takenDate = it) }, Modifier.fillMaxWidth())
            OutlinedTextField(row.givenBy, { row = row.copy(givenBy = it) }, label = { Text("Given by") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            DateField("Expected back on", row.expectedReturnDate, { row = row.copy(expectedReturnDate = it) }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
            // Saves the whole edited row, ticks and loan fields together. Any message the view
            // model then sets is shown by the snackbar above.
            Button(onClick = { vm.save(row) }, modifier = Modifier.fillMaxWidth()) { Text("Save") }
        }
    }
}

/**
 * A checkbox with its label beside it. Only the box is clickable; tapping the text does nothing.
 */
@Composable
private fun DocCheck(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label)
    }
}
