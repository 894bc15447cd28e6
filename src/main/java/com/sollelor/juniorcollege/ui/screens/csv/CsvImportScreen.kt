/*
 * Shows a screen where each data set (students, fees, payments, subjects, marks, documents) gets a
 * Template button that saves a CSV and an Import button that reads a file the user picks, plus a
 * documents export and a multi-select photo import. Each button launches a system picker
 * registered below, and the picker's callback passes the chosen URI to the matching view-model
 * method only when the user did not cancel. The view model's busy, lastAction and summary flows
 * feed back into the layout: busy disables the buttons, summary shows a results card, and
 * lastAction shows a status line.
 */
package com.sollelor.juniorcollege.ui.screens.csv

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
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AppScaffold

@Composable
fun CsvImportScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // The repositories live on the application object, so this cast throws if the app's
    // application class is not SollelorApp.
    val ctx = LocalContext.current.applicationContext as SollelorApp
    // The factory runs only when the view-model store has no CsvImportViewModel yet, so the
    // repositories are read from the application once and the same instance survives
    // recomposition.
    val vm: CsvImportViewModel = viewModel(
        factory = viewModelFactory {
            initializer { CsvImportViewModel(ctx.csvRepository, ctx.feesCsvRepository, ctx.subjectsCsvRepository, ctx.marksCsvRepository, ctx.photoImportRepository, ctx.documentsCsvRepository) }
        },
    )
    // While busy is true every button that takes the enabled flag is greyed out, so a second
    // import cannot be started from these sections.
    val busy by vm.busy.collectAsState()
    // Null hides the status line at the bottom of the list.
    val lastAction by vm.lastAction.collectAsState()
    // Null hides the Total/Success/Failed card.
    val summary by vm.summary.collectAsState()

    // Only the Students Import button depends on this flag; the other sections check busy alone.
    val isAdmin = canUse("students")
    // This state is held with remember, so it survives recomposition but not a configuration
    // change, and the checkbox then starts unchecked again.
    var updateExistingStudents by remember { mutableStateOf(false) }

    // Students
    val studentsSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.studentsTemplate(uri) }
    // The flag is read through the state delegate when the picker returns, so the import uses the
    // checkbox value at that moment, not its value when the picker was opened.
    val studentsOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importStudents(uri, updateExistingStudents) }

    // Fees
    val feesSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.feesTemplate(uri) }
    // Fee rows and payment rows use separate launchers because each calls its own view-model
    // template and import method.
    val feesOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importFees(uri) }
    // CreateDocument takes the suggested file name as its input, which ImportSection supplies from
    // templateName.
    val paymentsSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.paymentsTemplate(uri) }
    val paymentsOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importPayments(uri) }

    // Subjects / Marks
    val subjectsSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.subjectsTemplate(uri) }
    // Subjects and marks follow the same pattern: a null URI from a cancelled picker leaves the
    // view model untouched.
    val subjectsOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importSubjects(uri) }
    val marksSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.marksTemplate(uri) }
    val marksOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importMarks(uri) }

    // Documents
    val documentsSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.documentsTemplate(uri) }
    // Documents have a third launcher, besides the template and import ones, that writes an export
    // to a file the user creates.
    val documentsOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) vm.importDocuments(uri) }
    // Launched with "documents_export.csv" as the suggested name by the Export button in the
    // Documents section.
    val documentsExport = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri -> if (uri != null) vm.documentsExport(uri) }

    // Photos (multi-select)
    val photosOpen = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) vm.importPhotos(uris)
    }

    // Everything sits in a LazyColumn inside the shared scaffold, which gets this screen's title,
    // the string "csv_import", the user name and the logout callback.
    AppScaffold(navController, "CSV Import", "csv_import", userName, onLogout) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The Students section alone is gated on isAdmin as well as busy.
            item {
                ImportSection(
                    title = "Students",
                    description = "Import student records from a CSV file.",
                    templateName = "students_template.csv",
                    enabled = isAdmin && !busy,
                    onTemplate = { studentsSave.launch(it) },
                    onImport = { studentsOpen.launch("*/*") },
                    extraContent = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Changing the checkbox only updates local state; it takes effect on
                            // the next import the user starts.
                            Checkbox(checked = updateExistingStudents, onCheckedChange = { updateExistingStudents = it })
                            Text("Update existing students")
                        }
                    },
                )
            }
            // The Fees section and each section after it are enabled whenever no operation is
            // running.
            item {
                ImportSection(
                    title = "Fees",
                    description = "Import fee records from a CSV file.",
                    templateName = "fees_template.csv",
                    enabled = !busy,
                    onTemplate = { feesSave.launch(it) },
                    onImport = { feesOpen.launch("*/*") },
                )
            }
            // Payments use their own template and import launchers.
            item {
                ImportSection(
                    title = "Payments",
                    description = "Import payment records from a CSV file.",
                    templateName = "payments_template.csv",
                    enabled = !busy,
                    onTemplate = { paymentsSave.launch(it) },
                    onImport = { paymentsOpen.launch("*/*") },
                )
            }
            // Subjects use their own template and import launchers.
            item {
                ImportSection(
                    title = "Subjects",
                    description = "Import subjects from a CSV file.",
                    templateName = "subjects_template.csv",
                    enabled = !busy,
                    onTemplate = { subjectsSave.launch(it) },
                    onImport = { subjectsOpen.launch("*/*") },
                )
            }
            // Marks use their own template and import launchers.
            item {
                ImportSection(
                    title = "Marks",
                    description = "Import marks from a CSV file.",
                    templateName = "marks_template.csv",
                    enabled = !busy,
                    onTemplate = { marksSave.launch(it) },
                    onImport = { marksOpen.launch("*/*") },
                )
            }
            // The Documents section puts its Export button in extraContent, so the button appears
            // under the description, above the Template/Import row.
            item {
                ImportSection(
                    title = "Documents",
                    description = "Import document records from a CSV file.",
                    templateName = "documents_template.csv",
                    enabled = !busy,
                    onTemplate = { documentsSave.launch(it) },
                    onImport = { documentsOpen.launch("*/*") },
                    extraContent = {
                        OutlinedButton(onClick = { documentsExport.launch("documents_export.csv") }, enabled = !busy) {
                            Text("Export documents")
                        }
                    },
                )
            }
            // Photos have no template, so a plain card is used here rather than ImportSection.
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text("Photos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(10.dp))
                        Button(onClick = { photosOpen.launch("image/*") }, enabled = !busy) { Text("Import photos") }
                    }
                }
            }
            // Appears only once the view model has published a summary. For example, totalRows 10,
            // successful 8 and failed 2 show as 10, 8 and 2 across the card.
            summary?.let { s ->
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Row(
                            Modifier.fillMaxWidth().padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                        ) {
                            Stat("Total", s.totalRows.toString())
                            Stat("Success", s.successful.toString())
                            // Failed is the only figure drawn in the theme's error colour.
                            Stat("Failed", s.failed.toString(), MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
            // The status line comes last, below the summary card when both are present.
            lastAction?.let { action ->
                item { Text(action, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

/**
 * Puts the value above its label, both centred. The value is in bold headline style and defaults
 * to the onSurface colour.
 */
@Composable
internal fun Stat(label: String, value: String, color: Color = MaterialTheme.colorScheme.onSurface) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = color)
        Text(label, style = MaterialTheme.typography.bodySmall)
    }
}

/** Reusable Import/Export section: description + Template + Import buttons, laid out as
 *  two equal-width buttons side by side; [extraContent] optionally slots in just below
 *  the description text. */
@Composable
fun ImportSection(
    title: String,
    description: String,
    templateName: String,
    enabled: Boolean,
    onTemplate: (String) -> Unit,
    onImport: () -> Unit,
    extraContent: (@Composable () -> Unit)? = null,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            // The 8dp gap is only added when extraContent is present, so a section without it has
            // no extra space.
            extraContent?.let { Spacer(Modifier.height(8.dp)); it() }
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This button passes templateName to onTemplate, which the caller uses as the
                // suggested name in the save picker.
                OutlinedButton(
                    onClick = { onTemplate(templateName) },
                    modifier = Modifier.weight(1f),
                ) { Text("Template", maxLines = 1, overflow = TextOverflow.Ellipsis) }
                // Only this button takes the enabled flag passed into the section.
                Button(
                    onClick = onImport,
                    modifier = Modifier.weight(1f),
                    enabled = enabled,
                ) { Text("Import", maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
}
