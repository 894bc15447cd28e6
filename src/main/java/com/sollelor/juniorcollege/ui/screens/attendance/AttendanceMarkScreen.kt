/*
 * Marks one day's attendance for one class. The screen builds an AttendanceViewModel for the user
 * and an optional starting date, then collects its state, student lists, filter options and upload
 * state. Taps on P and A go to vm.mark, and the date and filters go to the view model's setters.
 * Save and Upload are separate steps: saved marks stay on the phone until Upload sends them. No
 * students are listed until a class is chosen.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.FlexibleDate
import java.time.LocalDate
import java.time.ZoneOffset

/** Daily attendance: pick the day and class, mark each student present or absent, save, upload. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceMarkScreen(navController: NavController, userName: String, onLogout: () -> Unit, date: String = "") {
    val app = LocalContext.current.applicationContext as SollelorApp
    // Built through a factory because the view model needs the app's repositories, the user name
    // and the date. viewModel() returns the existing instance for this owner, so the date argument
    // only counts when the view model is first created.
    val vm: AttendanceViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                AttendanceViewModel(app.studentRepository, app.masterRepository, app.attendanceRepository, app.syncRepository, userName, date)
            }
        }
    )
    // Kept as a State object, not only read, because SaveAttendanceButtonContent takes the State
    // itself.
    val uiState = vm.state.collectAsState()
    val state = uiState.value
    val allStudentsState = vm.students.collectAsState()
    val excludedStudents = vm.excludedStudents.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val sections by vm.sections.collectAsState()
    val batches by vm.batches.collectAsState()
    val upload by vm.uploadState.collectAsState()
    val showDatePicker = remember { mutableStateOf(false) }
    // The filters start expanded, so a class can be picked straight away.
    val showFilters = remember { mutableStateOf(true) }
    val showExcluded = remember { mutableStateOf(false) }
    val students = allStudentsState.value
    // Only explicit ABSENT marks count as absent, and a student with no entry in marks is treated
    // as present. With 40 students and 3 marked absent, the line reads "37 present · 3 absent".
    val absent = students.count { state.marks[it.id] == AttendanceStatus.ABSENT }

    AppScaffold(navController, "Attendance", "attendance_mark", userName, onLogout) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(horizontal = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(FlexibleDate.toDisplay(state.date), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                TextButton(onClick = ShowDatePickerClick(showDatePicker)) { Text("Change date") }
                // The label and the action object swap together, so this single button toggles the
                // filter rows.
                TextButton(onClick = if (showFilters.value) HideFiltersAction(showFilters) else ShowFiltersAction(showFilters)) {
                    Text(if (showFilters.value) "Hide filters" else "Filters")
                }
            }
            if (showFilters.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LabeledDropdown("Class", classes, state.classId, ClassIdSelector, ClassNameSelector, SetClassReference(vm), Modifier.weight(1f))
                    LabeledDropdown("Stream", streams, state.streamId, StreamIdSelector, StreamNameSelector, SetStreamReference(vm), Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LabeledDropdown("Section", sections, state.sectionId, SectionIdSelector, SectionNameSelector, SetSectionReference(vm), Modifier.weight(1f))
                    LabeledDropdown("Batch", batches, state.batchId, BatchIdSelector, BatchNameSelector, SetBatchReference(vm), Modifier.weight(1f))
                }
                // Shown only when at least one of the three is set; the class choice is left as it
                // is.
                if (state.streamId != null || state.sectionId != null || state.batchId != null) {
                    TextButton(onClick = { vm.setStream(null); vm.setSection(null); vm.setBatch(null) }) { Text("Clear stream, section and batch") }
                }
            }
            if (state.classId == null) {
                EmptyState("Choose a class to mark its attendance.")
            } else {
                Text(
                    "${students.size - absent} present · $absent absent" + if (state.saved) " · saved" else "",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
                LazyColumn(Modifier.weight(1f)) {
                    // Placed as an extra item so the empty message scrolls inside the same list;
                    // items() then adds nothing.
                    if (students.isEmpty()) item { EmptyState("No active students in this class.") }
                    // Rows are keyed by student id, so rows keep their identity when the filtered
                    // list changes.
                    items(students, key = { it.id }) { s ->
                        val onMark = { status: AttendanceStatus -> vm.mark(s.id, status) }
                        // P is selected for every student not marked ABSENT, which matches the
                        // present count above.
                        val isAbsent = state.marks[s.id] == AttendanceStatus.ABSENT
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                (if (s.rollNo.isNotBlank()) "${s.rollNo}. " else "") + s.studentName,
                                modifier = Modifier.weight(1f),
                            )
                            FilterChip(selected = !isAbsent, onClick = AttendanceRowPresentClick(onMark), label = { Text("P", color = StatusColors.good) })
                            FilterChip(selected = isAbsent, onClick = AttendanceRowAbsentClick(onMark), label = { Text("A", color = StatusColors.bad) },
                                modifier = Modifier.padding(start = 6.dp))
                        }
                        HorizontalDivider()
                    }
                    // The block is added only when the view model reports excluded students for
                    // this selection.
                    if (excludedStudents.value.isNotEmpty()) item {
                        // A tap on the block shows or hides the names; a tap on a name opens that profile.
                        Box(Modifier.clickable { showExcluded.value = !showExcluded.value }) {
                            ExcludedStudentsContent(excludedStudents, showExcluded, navController)()
                        }
                    }
                }
                // Disabled when the list is empty or a save is running, so an empty or duplicate
                // save cannot start.
                Button(
                    onClick = { vm.save() },
                    enabled = students.isNotEmpty() && !state.isSaving,
                    modifier = Modifier.fillMaxWidth(),
                ) { SaveAttendanceButtonContent(uiState, allStudentsState) }
            }
            // This row sits outside the class check, so the upload status and button show even
            // before a class is chosen.
            Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    when (val u = upload) {
                        UploadState.Idle -> "Saved marks stay on this phone until uploaded."
                        UploadState.Uploading -> "Uploading…"
                        UploadState.Done -> "Uploaded."
                        is UploadState.Failed -> "Upload failed: ${u.reason}"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (upload is UploadState.Failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
                    modifier = Modifier.weight(1f),
                )
                // Disabled only while uploading; it is enabled again after Done or Failed, so a
                // failed upload can be retried.
                OutlinedButton(onClick = UploadAttendanceAction(vm), enabled = upload != UploadState.Uploading) { Text("Upload") }
            }
        }
    }

    if (showDatePicker.value) {
        // The picker works in UTC midnights, as setDate expects.
        val initial = runCatching { LocalDate.parse(state.date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = DatePickerDismissClick(showDatePicker),
            confirmButton = { TextButton(onClick = DatePickerConfirmClick(datePickerState, vm, showDatePicker)) { Text("OK") } },
            dismissButton = { TextButton(onClick = DatePickerDismissClick(showDatePicker)) { Text("Cancel") } },
        ) { DatePicker(state = datePickerState) }
    }
}
