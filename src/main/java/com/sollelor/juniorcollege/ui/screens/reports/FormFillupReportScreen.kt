/*
 * Shows which students have completed the board-exam form fill-up, based on rows collected from
 * FormFillupReportViewModel. From those rows the screen derives a pending count and a visible list
 * that the switch can narrow to pending students, and studentRows renders that list. The current
 * switch value is passed to both the CSV and PDF exports. The reminder dialog builds its own list
 * of every pending student and tracks which of them were reminded only while it stays open.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.util.ContactActions
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Card
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.LazyListScope
import android.content.Context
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * +2 Second Year 學生的 board 考試表單填報狀態：列出未完成人數、可只看未完成、匯出 CSV、提醒未完成的學生。
 */
@Composable
fun FormFillupReportScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Crashes with ClassCastException unless the manifest's application class is SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The factory builds the view model from the application's repositories. viewModel() keeps one
    // instance per owner, so recomposition reuses it and the factory runs only on first creation.
    val viewModel: FormFillupReportViewModel = viewModel(
        factory = viewModelFactory { initializer { FormFillupReportViewModel(app.studentRepository, app.masterRepository) } }
    )
    // Recomposes the screen each time the rows flow emits a new list.
    val rows by viewModel.rows.collectAsState()
    var showOnlyPending by remember { mutableStateOf(false) }
    var showRemindDialog by remember { mutableStateOf(false) }

    // CreateDocument asks the user where to save. The uri is null when they cancel, and then
    // nothing is exported.
    val csvLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        uri?.let { viewModel.exportCsv(context, it, showOnlyPending) }
    }

    // Keyed on rows and the switch, so filtering reruns only when either changes. With the switch
    // off the condition is true for every row. With it on, 40 rows of which 7 are pending give 7
    // visible rows.
    val visibleRows = remember(rows, showOnlyPending) {
        rows.filter { !showOnlyPending || !it.formFillupDone }
    }
    // Depends only on rows, so the headline and the remind button keep the full pending total even
    // while the list is filtered, e.g. "7 of 40".
    val pendingCount = remember(rows) { rows.count { !it.formFillupDone } }

    AppScaffold(navController, "Form Fill-Up Status", "form_fillup_report", userName, onLogout) {
        Column(Modifier.padding(it).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // Uses the error colour whenever at least one student is pending and the outline
                // colour when none are.
                Text(
                    "$pendingCount of ${rows.size} +2 Second Year students have NOT completed the board-exam form fill-up",
                    color = if (pendingCount > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Show only pending", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Switch(checked = showOnlyPending, onCheckedChange = { showOnlyPending = it })
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedButton(onClick = {
                        csvLauncher.launch("form-fillup-${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.csv")
                    }, modifier = Modifier.weight(1f)) {
                        Text("Export CSV")
                    }
                    // Unlike CSV export, sharing opens no file picker and hands the current filter
                    // straight to the view model.
                    Button(onClick = {
                        viewModel.exportPdf(context, showOnlyPending)
                    }, modifier = Modifier.weight(1f)) {
                        Text("Share")
                    }
                }
                // Hidden when nothing is pending, so the dialog is never opened with an empty
                // list.
                if (pendingCount > 0) {
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = { showRemindDialog = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("Remind $pendingCount pending")
                    }
                }
            }
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                studentRows(visibleRows)
            }
        }
    }

    if (showRemindDialog) {
        // Filtered from rows rather than visibleRows, so the dialog lists every pending student
        // whatever the switch shows.
        val pending = rows.filter { !it.formFillupDone }
        RemindPendingDialog(pending, context, { showRemindDialog = false })
    }
}

/**
 * 提醒未完成填報的學生；標題顯示已送出的提醒數。
 */
@Composable
fun RemindPendingDialog(pending: List<StudentEntity>, context: Context, onDismiss: () -> Unit) {
    // Remembered inside the dialog, which leaves composition when closed, so the set starts empty
    // on each reopening.
    val remindedIds = remember { mutableStateOf(setOf<Any>()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text("Remind pending (${remindedIds.value.size} of ${pending.size} sent)") },
        text = {
            LazyColumn(Modifier.heightIn(max = 400.dp)) {
                remindRows(pending, remindedIds, context)
            }
        }
    )
}

/** One card per student: roll, name, board roll number and whether the form is filled. */
fun LazyListScope.studentRows(rows: List<StudentEntity>) {
    // Keying by id keeps each card's identity stable when the switch adds or removes rows.
    items(rows, key = { it.id }) { s ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp)) {
                Text("${s.rollNo}  •  ${s.studentName}", fontWeight = FontWeight.SemiBold)
                Text(
                    "Board roll no: ${s.boardRollNumber.ifBlank { "-" }}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
                Text(
                    if (s.formFillupDone) "Form fill-up done" else "Form fill-up pending",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (s.formFillupDone) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

/**
 * One line per pending student with a WhatsApp reminder to the parent (SMS when WhatsApp cannot
 * open); a student counts as reminded once a message app opened.
 */
fun LazyListScope.remindRows(pending: List<StudentEntity>, remindedIds: MutableState<Set<Any>>, context: Context) {
    items(pending, key = { it.id }) { s ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("${s.rollNo}  ${s.studentName}", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = {
                val msg = "Dear Parent, ${s.studentName} (Roll ${s.rollNo}) has not yet completed the +2 board " +
                    "exam form fill-up. Kindly complete it at the college office at the earliest. Thank you."
                if (ContactActions.openWhatsApp(context, s.mobileNo1, msg) || ContactActions.sendSms(context, s.mobileNo1, msg)) {
                    // Assigns a new set so the state change recomposes the title and this row.
                    // Adding an id that is already present leaves the size unchanged, so pressing
                    // Remind again never inflates the sent count.
                    remindedIds.value = remindedIds.value + s.id
                } else toast(context, "No valid contact number")
            }) { Text(if (s.id in remindedIds.value) "Sent ✓" else "Remind") }
        }
    }
}
