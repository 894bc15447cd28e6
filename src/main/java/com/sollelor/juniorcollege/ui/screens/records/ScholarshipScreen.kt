/*
 * Shows the scholarship register for a session and lets staff filter it, text reminders and edit
 * one student's record in a dialog. ScholarshipScreen reads student rows and class options from
 * ScholarshipViewModel. It narrows them by class, then by status and search, and counts statuses
 * for the chips. Tapping a row puts it in `editing`, which opens ScholarshipDialog. The dialog
 * builds an updated ScholarshipEntity, and saving passes it to `viewModel.save` and closes the
 * dialog. The session text is shared by the list, the counts, the reminders and the dialog, so
 * changing it re-evaluates all of them.
 */
package com.sollelor.juniorcollege.ui.screens.records

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.local.entity.ScholarshipStatus
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.RecordsLogic
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * These are preset scheme names. The dialog shows them as chips, and tapping one replaces the
 * whole Scheme field with that name.
 */
val SCHEME_SUGGESTIONS =
    listOf("Post-Matric (SC/ST/OBC/SEBC)", "Medhabruti", "Other")

/** Status counts, filter/search, reminders for the not-applied list, and a per-student dialog. */
@Composable
fun ScholarshipScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be `SollelorApp`, which holds the repositories.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // The factory's initializer runs only when no ScholarshipViewModel exists yet for this owner,
    // so the repositories are handed over once and the same instance survives recomposition.
    val viewModel: ScholarshipViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                ScholarshipViewModel(app.studentRepository, app.masterRepository, app.scholarshipRepository)
            }
        }
    )
    // collectAsState recomposes the screen on each new emission, so every filter and count below
    // is recomputed from the latest rows.
    val rows by viewModel.rows.collectAsState()
    val classes by viewModel.classes.collectAsState()

    // Locale.US keeps the digits ASCII whatever the device language. Because it is remembered,
    // `today` stays fixed for this composition's lifetime, even past midnight.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    // Only the starting session comes from today's date. After that, the Session field overwrites
    // it freely with no validation.
    var session by remember { mutableStateOf(RecordsLogic.sessionFor(today)) }
    var statusFilter by remember { mutableStateOf<String?>(null) }
    var classFilter by remember { mutableStateOf<Long?>(null) }
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<ScholarshipRow?>(null) }

    // The class filter is applied first and alone. The status chips and the "All" count are built
    // from this list, so searching or picking a status never changes the chip numbers.
    val inClass = rows.filter { classFilter == null || it.student.classId == classFilter }
    // Every student in the class is passed by id, but only those with a record appear in the
    // id-to-record map. Students with no record are still counted, in whatever bucket
    // `statusCounts` gives them.
    val counts = RecordsLogic.statusCounts(
        inClass.map { it.student.id },
        inClass.mapNotNull { r -> r.record?.let { r.student.id to it } }.toMap(),
        session,
    )
    val shown = inClass.filter { r ->
        val okStatus =
            statusFilter == null || RecordsLogic.effectiveStatus(r.record, session) == statusFilter
        // A blank query matches everyone. Otherwise the trimmed query must appear in the name,
        // ignoring case, or equal the roll number exactly. For example, " 12 " matches roll "12"
        // but not roll "112".
        val okSearch = query.isBlank() ||
                r.student.studentName.contains(query.trim(), ignoreCase = true) ||
                r.student.rollNo == query.trim()
        okStatus && okSearch
    }

    AppScaffold(navController, "Scholarships", "scholarships", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each keystroke changes `session`, which recomputes the statuses, the counts
                    // and the list on the next recomposition.
                    OutlinedTextField(
                        value = session,
                        onValueChange = { session = it },
                        label = { Text("Session") },
                        singleLine = true,
                        modifier = Modifier.width(130.dp),
                    )
                    LabeledDropdown(
                        label = "Class",
                        options = classes,
                        selectedId = classFilter,
                        optionLabel = { it.name },
                        optionId = { it.id },
                        onSelect = { classFilter = it },
                        modifier = Modifier.weight(1f),
                    )
                    // The button appears only while a class is picked. Clearing the filter sets it
                    // back to null, which matches every row.
                    if (classFilter != null) {
                        TextButton(onClick = { classFilter = null }) { Text("All") }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Selecting a status chip replaces the previous one, because `statusFilter`
                    // holds only one value at a time. A status missing from `counts` is shown as
                    // 0.
                    FilterChip(
                        selected = statusFilter == null,
                        onClick = { statusFilter = null },
                        label = { Text("All (${inClass.size})") },
                    )
                    ScholarshipStatus.ALL.forEach { s ->
                        FilterChip(
                            selected = statusFilter == s,
                            onClick = { statusFilter = s },
                            label = { Text("${ScholarshipStatus.label(s)} (${counts[s] ?: 0})") },
                        )
                    }
                }
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search name or roll no.") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Reminders go only to the rows currently shown, so the class filter and the
                // search also narrow the batch.
                if (statusFilter == "NOT_APPLIED" && shown.isNotEmpty()) {
                    TextButton(onClick = {
                        SmsLauncher.sendBatch(
                            context,
                            shown.mapNotNull { r ->
                                val phone = r.student.mobileNo2.ifBlank { r.student.mobileNo1 }
                                phone.takeIf { it.isNotBlank() }?.let {
                                    it to ScholarshipReminders.line(r.student.studentName, session)
                                }
                            },
                        )
                    }) { Text("Remind all") }
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying by student id keeps each item's identity as the filters change.
                // LazyColumn throws if two shown rows share an id.
                items(shown, key = { it.student.id }) { r ->
                    val eff = RecordsLogic.effectiveStatus(r.record, session)
                    // The avatar uses the status colour as its dot, and the same colour at 15%
                    // alpha as its background.
                    ListRow(
                        lead = {
                            RecordsAvatar(
                                r.student.studentName,
                                ScholarshipReminders.dotColor(eff),
                                ScholarshipReminders.dotColor(eff).copy(alpha = 0.15f),
                            )
                        },
                        heading = r.student.studentName,
                        cardSubtitle = "Roll ${r.student.rollNo} · ${ScholarshipStatus.label(eff)}",
                        action = {
                            OutlinedButton(onClick = {
                                navController.navigate(Routes.studentDocuments(r.student.id))
                            }) { Text("Docs") }
                            OutlinedButton(onClick = { editing = r }) { Text("Edit") }
                        },
                        onClick = { editing = r },
                    )
                }
            }
        }
    }

    // The dialog is composed outside the scaffold whenever a row is being edited. Saving hands the
    // entity to the view model and then closes the dialog, and both Cancel and dismissing just
    // clear `editing`.
    editing?.let { row ->
        ScholarshipDialog(
            row = row,
            session = session,
            today = today,
            onDismiss = { editing = null },
            onSave = { saved ->
                viewModel.save(saved)
                editing = null
            },
        )
    }
}

/**
 * Edits one student's scholarship record for the given session. The form state starts from `base`
 * and is turned back into an entity only when Save is pressed.
 */
@Composable
fun ScholarshipDialog(
    row: ScholarshipRow,
    session: String,
    today: String,
    onDismiss: () -> Unit,
    onSave: (ScholarshipEntity) -> Unit,
) {
    // A stored record from a different session is not reused. A fresh entity for this student and
    // session is started instead, so saving does not overwrite the other session's data.
    val base = row.record?.takeIf { it.session == session }
        ?: ScholarshipEntity(studentId = row.student.id, session = session)
    // These states are remembered without keys. They hold the values from the first composition
    // for as long as this dialog stays open.
    var scheme by remember { mutableStateOf(base.scheme) }
    var status by remember { mutableStateOf(base.status) }
    var applId by remember { mutableStateOf(base.applicationNo) }
    // A stored amount of 0 or less starts as an empty field. On save, text that does not parse as
    // an Int (such as "1,500") is stored as 0.
    var amount by remember { mutableStateOf(base.amount.takeIf { it > 0 }?.toString() ?: "") }
    var remarks by remember { mutableStateOf(base.remarks) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val sanctioned = status == ScholarshipStatus.SANCTIONED
                onSave(
                    base.copy(
                        status = status,
                        scheme = scheme.trim(),
                        applicationNo = applId.trim(),
                        amount = amount.trim().toIntOrNull() ?: 0,
                        remarks = remarks.trim(),
                        appliedDate = when {
                            // An applied date is cleared for NOT_APPLIED and REJECTED, and stamped
                            // with today only on the first move to APPLIED. The sanctioned
                            // date is filled once when blank and is never cleared.
                            // Moving straight from NOT_APPLIED to SANCTIONED stamps a sanctioned
                            // date but leaves the applied date blank.
                            status == ScholarshipStatus.NOT_APPLIED ||
                                status == ScholarshipStatus.REJECTED -> ""
                            status == ScholarshipStatus.APPLIED && base.appliedDate.isBlank() -> today
                            else -> base.appliedDate
                        },
                        sanctionedDate = if (sanctioned) base.sanctionedDate.ifBlank { today } else base.sanctionedDate,
                    ),
                )
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(row.student.studentName) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "Session $session",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline,
                )
                // The whole row is selectable, not just the radio button, and each option writes
                // the same `status` state.
                ScholarshipStatus.ALL.forEach { s ->
                    Row(
                        Modifier.fillMaxWidth().selectable(selected = status == s, onClick = { status = s }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = status == s, onClick = { status = s })
                        Text(ScholarshipStatus.label(s))
                    }
                }
                OutlinedTextField(
                    value = scheme,
                    onValueChange = { scheme = it },
                    label = { Text("Scheme") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    SCHEME_SUGGESTIONS.forEach { s ->
                        AssistChip(onClick = { scheme = s }, label = { Text(s, maxLines = 1) })
                    }
                }
                // The application ID, scheme and remarks are trimmed on save, so text that is only
                // spaces is stored as an empty string.
                OutlinedTextField(
                    value = applId,
                    onValueChange = { applId = it },
                    label = { Text("Application ID") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it },
                    label = { Text("Amount (₹)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Remarks are saved whatever the chosen status.
                OutlinedTextField(
                    value = remarks,
                    onValueChange = { remarks = it },
                    label = { Text("Rejection remarks") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The applied and sanctioned dates shown here are the stored values from `base`.
                // Changing the status in the dialog does not update them until the record is saved
                // and reopened.
                if (base.appliedDate.isNotBlank()) {
                    Text("Applied: ${FlexibleDate.toDisplay(base.appliedDate)}", style = MaterialTheme.typography.bodySmall)
                }
                if (base.sanctionedDate.isNotBlank()) {
                    Text("Sanctioned: ${FlexibleDate.toDisplay(base.sanctionedDate)}", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}
