/*
 * Edits one admission enquiry. A LaunchedEffect loads the stored row, or builds a blank one when
 * the id is 0. The form then changes only an in-memory draft copy. Save passes the draft through
 * toSave, hands the result to the enquiry repository and pops back once that returns. The stage
 * fields shown depend on the normalized stage, its rank and the admin flag; the photo and the note
 * being typed stay in their own state until toSave merges them. The migrate dialog works from the
 * draft and the delete dialog from the stored row, and both finish by leaving the screen.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AdmissionKeys
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquirySource
import com.sollelor.juniorcollege.data.local.entity.EnquiryStatus
import com.sollelor.juniorcollege.data.local.entity.TokenStatus
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.AdmissionPipeline
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * One enquiry's fields (a new one when [enquiryId] is 0): details, stage and its dates, follow-up
 * and a note, saved through EnquiryRepository. A saved enquiry also opens its admission form, is
 * migrated to students once enrolled, or is deleted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EnquiryEditScreen(navController: NavController, enquiryId: Long, userName: String) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val isAdmin = LocalIsAdmin.current
    // Read on every recomposition; it is the default enquiry date for a new row and the day handed
    // to toSave and to the migration step.
    val today = EnquiryRepository.today()
    // Every enquiry is collected only so the phone numbers can be checked for duplicates below;
    // until the first emission the list is empty, so no warning can show.
    val all by app.enquiryRepository.observeAll().collectAsState(initial = emptyList())
    // Classes and streams feed the two dropdowns; streams are also passed on to the migration
    // step.
    val classes by app.masterRepository.classes().collectAsState(initial = emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(initial = emptyList())

    // initial is the stored row (null for a new enquiry); draft holds the edits until saved.
    val initial = remember { mutableStateOf<EnquiryEntity?>(null) }
    // Stays null while loading, or when an existing id has no stored row; the form renders only
    // once it is set.
    var draft by remember { mutableStateOf<EnquiryEntity?>(null) }
    // Kept apart from the draft, as a MutableState, so persistPickedPhoto can write into it; blank
    // means no photo, and toSave turns blank into null.
    val photoUri = remember { mutableStateOf("") }
    // Lets the empty-draft placeholder tell the two cases apart: false shows Loading…, true means
    // the lookup finished without a row.
    var loaded by remember { mutableStateOf(false) }
    // The note being typed; toSave merges it into notes only at Save or Migrate, so leaving the
    // screen first drops it.
    var newNote by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Set before the save or migration coroutine starts, so repeat taps do nothing; only the
    // migration error callback sets it back to false.
    var saving by remember { mutableStateOf(false) }
    val showDelete = remember { mutableStateOf(false) }
    val showConvert = remember { mutableStateOf(false) }
    // Runs once per enquiryId. A positive id is looked up. Id 0 builds a fresh row dated today and
    // created by the current user, with the session taken from the first emission of admission
    // settings, or the default session when that key is absent. A positive id with no stored row
    // leaves draft null, which shows "Enquiry not found".
    LaunchedEffect(enquiryId) {
        val found = if (enquiryId > 0) app.enquiryRepository.get(enquiryId) else null
        initial.value = found
        draft = found ?: if (enquiryId > 0) null else EnquiryEntity(
            studentName = "", enquiryDate = today, createdBy = userName,
            session = app.admissionSettingsRepository.observe().first()[AdmissionKeys.SESSION]
                ?: AdmissionSettingsRepository.defaultSession(),
        )
        // The photo is seeded only from a stored row, so a new enquiry starts without one.
        photoUri.value = found?.photoUri.orEmpty()
        loaded = true
    }
    // A cancelled pick returns null and changes nothing; otherwise the picked Uri is handed to
    // persistPickedPhoto in a coroutine from the screen's scope.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { picked: Uri? ->
        if (picked != null) scope.launch { persistPickedPhoto(context, picked, photoUri) }
    }

    // The row as it would be saved: trimmed name, the new note on top, stage dates stamped.
    fun toSave(d: EnquiryEntity): EnquiryEntity = AdmissionPipeline.stampStage(
        initial.value,
        d.copy(
            studentName = d.studentName.trim(),
            photoUri = photoUri.value.ifBlank { null },
            notes = if (newNote.isBlank()) d.notes else EnquiryRepository.appendNote(d.notes, userName, newNote),
        ),
        today,
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (enquiryId > 0) "Edit enquiry" else "New enquiry") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (initial.value != null) IconButton(onClick = { showDelete.value = true }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete enquiry")
                    }
                },
                colors = sollelorTopBarColors(),
            )
        },
    ) { padding ->
        val d = draft
        // Null draft means either still loading or a missing row; loaded decides which text is
        // shown.
        if (d == null) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(if (loaded) "Enquiry not found" else "Loading…", color = MaterialTheme.colorScheme.outline)
            }
        } else {
            // The stage is normalized once, so the chip highlight, the rank gates and the ENROLLED
            // and LEFT checks all use the same value; the raw status is what toSave receives.
            val stage = EnquiryStatus.normalize(d.status)
            val rank = EnquiryStatus.rank(stage)
            Column(
                Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A new enquiry still has id 0 here and so gets no code line.
                if (d.id != 0L) Text(enquiryCode(d), color = MaterialTheme.colorScheme.outline)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (photoUri.value.isNotBlank()) {
                        AsyncImage(model = photoUri.value, contentDescription = "Photo", modifier = Modifier.size(72.dp))
                    }
                    // GetContent with an image MIME filter; the result goes to pickPhoto's
                    // callback above.
                    OutlinedButton(onClick = { pickPhoto.launch("image/*") }) {
                        Text(if (photoUri.value.isBlank()) "Add photo" else "Change photo")
                    }
                }
                // Each field writes a fresh copy of the current draft; recomposition rebuilds
                // these lambdas around the new d, so the next edit starts from the latest values.
                EnquiryText("Student name", d.studentName) { draft = d.copy(studentName = it) }
                EnquiryText("Father / guardian name", d.fatherName) { draft = d.copy(fatherName = it) }
                // Gender cannot be unset: tapping the selected chip just writes the same value
                // again.
                ChipRow(listOf("MALE" to "Male", "FEMALE" to "Female", "OTHER" to "Other"),
                    selected = { it == d.gender }, onClick = { draft = d.copy(gender = it) })
                // The keyboard type only changes the keypad offered; the text itself is not
                // filtered.
                EnquiryText("Mobile", d.mobile, KeyboardType.Phone) { draft = d.copy(mobile = it) }
                EnquiryText("Second mobile", d.mobile2, KeyboardType.Phone) { draft = d.copy(mobile2 = it) }
                // Rechecked on every recomposition against all enquiries, passing both numbers and
                // this row's own id. A match is only a warning and does not block Save.
                val dups = AdmissionPipeline.duplicatesOf(all, d.mobile, d.mobile2, d.id)
                if (dups.isNotEmpty()) {
                    Text(
                        "Same phone number as: " + dups.joinToString { "${it.studentName} (${enquiryCode(it)})" },
                        color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
                    )
                }
                EnquiryText("Address", d.address) { draft = d.copy(address = it) }
                LabeledDropdown("Class", classes, d.classId, { it.id }, { it.name }, { draft = d.copy(classId = it) },
                    Modifier.fillMaxWidth())
                LabeledDropdown("Stream", streams, d.streamId, { it.id }, { it.name }, { draft = d.copy(streamId = it) },
                    Modifier.fillMaxWidth())
                EnquiryText("Previous school", d.previousSchool) { draft = d.copy(previousSchool = it) }
                // Kept as the typed text; nothing here checks that it is a number.
                EnquiryText("10th percent", d.tenthPercent, KeyboardType.Decimal) { draft = d.copy(tenthPercent = it) }
                Text("Category", style = MaterialTheme.typography.labelLarge)
                // Category toggles: tapping the selected chip clears it to an empty string, while
                // tapping another chip replaces it.
                ChipRow(listOf("Gen", "SC", "ST", "OBC", "SEBC").map { it to it },
                    selected = { it == d.category }, onClick = { draft = d.copy(category = if (d.category == it) "" else it) })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(d.needsHostel, { draft = d.copy(needsHostel = it) })
                    Text("Needs hostel")
                }
                Text("Source", style = MaterialTheme.typography.labelLarge)
                // Source chips come from EnquirySource.ALL and, like gender, cannot be cleared
                // once set.
                ChipRow(EnquirySource.ALL.map { it to EnquirySource.label(it) },
                    selected = { it == d.source }, onClick = { draft = d.copy(source = it) })
                // clearable = false keeps the enquiry date always set, unlike the follow-up date
                // below.
                DateField("Enquiry date", d.enquiryDate, { draft = d.copy(enquiryDate = it) }, Modifier.fillMaxWidth(), clearable = false)
                EnquiryText("Session", d.session) { draft = d.copy(session = it) }

                Spacer(Modifier.height(6.dp))
                Text("Stage", fontWeight = FontWeight.SemiBold)
                // A stage change only rewrites status. Fields hidden by a lower rank keep their
                // values in the draft and are still saved.
                ChipRow(EnquiryStatus.ALL.map { it to EnquiryStatus.label(it) },
                    selected = { it == stage }, onClick = { draft = d.copy(status = it) })
                // Token details appear only for admins, from rank 1, or on LEFT rows whatever
                // their rank.
                if (isAdmin && (rank >= 1 || stage == EnquiryStatus.LEFT)) {
                    // A zero amount shows as an empty field. Input is cut down to its digits, so
                    // "1,500" becomes 1500. An empty field, or a digit run too long for an Int,
                    // makes toIntOrNull return null and so stores 0.
                    EnquiryText("Token amount (₹)", if (d.tokenAmount == 0) "" else d.tokenAmount.toString(), KeyboardType.Number) {
                        draft = d.copy(tokenAmount = it.filter(Char::isDigit).toIntOrNull() ?: 0)
                    }
                    EnquiryText("Token paid by (cash, UPI…)", d.tokenMode) { draft = d.copy(tokenMode = it) }
                    // Token status toggles like category: tapping the selected chip clears it to
                    // an empty string.
                    ChipRow(TokenStatus.ALL.map { it to TokenStatus.label(it) },
                        selected = { it == d.tokenStatus }, onClick = { draft = d.copy(tokenStatus = if (d.tokenStatus == it) "" else it) })
                }
                // Fields build up by rank: the joining form from rank 1, the government
                // application fields from 2, and fee status from 3.
                if (rank >= 1) Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(d.joiningFormReceived, { draft = d.copy(joiningFormReceived = it) })
                    Text("Joining form received")
                }
                if (rank >= 2) {
                    EnquiryText("SAMS application ref", d.samsRef) { draft = d.copy(samsRef = it) }
                    // Phase follows the same digit-only rule as the token amount, with 0 shown as
                    // blank.
                    EnquiryText("Phase", if (d.phase == 0) "" else d.phase.toString(), KeyboardType.Number) {
                        draft = d.copy(phase = it.filter(Char::isDigit).toIntOrNull() ?: 0)
                    }
                    Text("Govt result", style = MaterialTheme.typography.labelLarge)
                    // A second tap on the chosen result clears it to an empty string.
                    ChipRow(listOf("SELECTED" to "Selected", "NOT_SELECTED" to "Not selected"),
                        selected = { it == d.govtResult }, onClick = { draft = d.copy(govtResult = if (d.govtResult == it) "" else it) })
                }
                if (rank >= 3) EnquiryText("Fee status", d.feeStatus) { draft = d.copy(feeStatus = it) }
                // These two fields show only while the stage is LEFT, but their values stay in the
                // draft after a stage change.
                if (stage == EnquiryStatus.LEFT) {
                    EnquiryText("Reason for leaving", d.leftReason) { draft = d.copy(leftReason = it) }
                    EnquiryText("Joined which college", d.leftCollege) { draft = d.copy(leftCollege = it) }
                }
                // admittedAdmissionNo is filled in by migration; the same check hides the migrate
                // button below once it is set.
                if (stage == EnquiryStatus.ENROLLED && d.admittedAdmissionNo.isNotBlank()) {
                    Text("Migrated to students — admission no ${d.admittedAdmissionNo}", color = MaterialTheme.colorScheme.primary)
                }

                Spacer(Modifier.height(6.dp))
                // Unlike the enquiry date, the follow-up date can be cleared.
                DateField("Follow up on", d.followUpDate, { draft = d.copy(followUpDate = it) }, Modifier.fillMaxWidth())
                EnquiryText("Assigned to", d.assignedTo) { draft = d.copy(assignedTo = it) }
                // This field is separate from notes; its text is prepended to the stored notes
                // only when toSave runs.
                OutlinedTextField(
                    value = newNote, onValueChange = { newNote = it }, label = { Text("Add a note") },
                    modifier = Modifier.fillMaxWidth(), minLines = 2,
                )
                // The stored notes are shown read-only; only the new-note field above adds to
                // them.
                if (d.notes.isNotBlank()) Text(d.notes, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)

                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The blank check uses the untrimmed name, so a name of spaces counts as blank;
                // toSave trims it afterwards. The screen pops only after save returns.
                Button(
                    onClick = {
                        if (d.studentName.isBlank()) {
                            error = "Enter the student's name"
                        } else if (!saving) {
                            error = null
                            saving = true
                            val row = toSave(d)
                            scope.launch {
                                app.enquiryRepository.save(row)
                                navController.popBackStack()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Save enquiry") }
                // Only for stored rows. It navigates with d.id without saving first, so unsaved
                // draft edits are not written by this button.
                if (initial.value != null) {
                    OutlinedButton(
                        onClick = { navController.navigate(Routes.admissionForm(d.id)) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Admission form") }
                }
                // Offered only for a stored ENROLLED row that has not yet been given an admission
                // number.
                if (initial.value != null && stage == EnquiryStatus.ENROLLED && d.admittedAdmissionNo.isBlank()) {
                    // Clears any earlier Save error so it does not show up inside the dialog.
                    OutlinedButton(onClick = { error = null; showConvert.value = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("Migrate to students")
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
    // The dialogs sit outside the Scaffold and read the draft again, because the d above is scoped
    // to its content lambda.
    val d = draft
    if (showConvert.value && d != null) {
        // Remembered inside the if, so both fields start empty each time the dialog reopens.
        var admissionNo by remember { mutableStateOf("") }
        var rollNo by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showConvert.value = false },
            title = { Text("Migrate ${d.studentName} to students") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    EnquiryText("Admission no", admissionNo) { admissionNo = it }
                    EnquiryText("Roll no (optional)", rollNo) { rollNo = it }
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = admissionNo.isNotBlank(),
                    onClick = {
                        if (!saving) {
                            saving = true
                            // Migration uses toSave(d), so unsaved edits and the pending note go
                            // with it. On failure setError shows the message in the dialog and
                            // clears saving so the user can retry; on success onDone pops the
                            // screen.
                            val row = toSave(d)
                            scope.launch {
                                convertEnquiryToStudent(
                                    app, admissionNo, rollNo, row, streams, today, userName,
                                    onDone = { navController.popBackStack() }, showConvert = showConvert,
                                    setError = { error = it; saving = false },
                                )
                            }
                        }
                    },
                ) { Text("Migrate") }
            },
            dismissButton = { TextButton(onClick = { showConvert.value = false }) { Text("Cancel") } },
        )
    }
    // Delete acts on the stored row, not the draft, so unsaved edits have no effect on what is
    // deleted.
    val stored = initial.value
    if (showDelete.value && stored != null) {
        AlertDialog(
            onDismissRequest = { showDelete.value = false },
            title = { Text("Delete this enquiry?") },
            text = { Text(stored.studentName) },
            confirmButton = {
                TextButton(onClick = deleteEnquiryAction(scope, app, stored, { navController.popBackStack() }, showDelete)) {
                    Text("Delete")
                }
            },
            dismissButton = { TextButton(onClick = { showDelete.value = false }) { Text("Cancel") } },
        )
    }
}

/**
 * A full-width, single-line outlined field. The keyboard type only picks the keypad, which is why
 * numeric callers filter to digits themselves.
 */
@Composable
private fun EnquiryText(
    label: String,
    value: String,
    keyboard: KeyboardType = KeyboardType.Text,
    onValueChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}
