/*
 * Builds the exam seating-plan screen, where the user ticks saved exam rooms, loads a set of
 * active students by class or stream, names the exam and asks the view model to allocate those
 * students to seats. Classes, streams and rooms come from the view model as collected state. The
 * picked students, the ticked room IDs, the allocation result and the error texts live in local
 * Compose state. Generating needs a non-empty pick and at least one ticked room, and the result
 * can then be written to a PDF with the college details and shared. Adding and editing rooms goes
 * through RoomDialog, which passes a name and a capacity back to the view model's saveRoom.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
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
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.SeatingPlan
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Seating plan: picks the classes / streams and the rooms for an exam and allocates the
 * students to benches ([SeatingPlan]).
 */
@Composable
fun SeatingPlanScreen(
    navController: NavController, userName: String, onLogout: () -> Unit
) {
    val context = LocalContext.current
    // This cast requires the application class to be `SollelorApp`.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // viewModel() returns the existing instance for this owner when there is one, so the
    // initializer, and with it the repository wiring, runs only when the view model is first
    // created.
    val vm: SeatingPlanViewModel = viewModel(factory = viewModelFactory {
        initializer { SeatingPlanViewModel(app.studentRepository, app.examRoomRepository, app.masterRepository) }
    })
    // Each flow is collected into Compose state, so any new classes, streams or rooms list
    // recomposes the screen and feeds the dropdowns, the room list and groupLabel.
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val rooms by vm.rooms.collectAsState()

    // Pick students by class or stream.
    var examName by rememberSaveable { mutableStateOf("") }
    var picks by remember { mutableStateOf<List<StudentEntity>>(emptyList()) }
    var picksLabel by remember { mutableStateOf("") }
    // A null ID means no filter on that field; both null loads every active student, which
    // groupLabel reports as "All active students".
    var pickClassId by remember { mutableStateOf<Long?>(null) }
    var pickStreamId by remember { mutableStateOf<Long?>(null) }

    // Rooms in use for this exam. Default = all saved rooms.
    var selectedRoomIds by remember { mutableStateOf<Set<Long>>(emptySet()) }
    // The effect re-runs on every new rooms list but ticks all rooms only while the selection is
    // empty. Once the user has ticked something, rooms added later stay unticked. If the user
    // unticks every room, the next change to the room list ticks them all again.
    LaunchedEffect(rooms) { if (selectedRoomIds.isEmpty() && rooms.isNotEmpty()) selectedRoomIds = rooms.map { it.id }.toSet() }
    var showAddRoom by remember { mutableStateOf(false) }
    // A non-null value opens RoomDialog in edit mode for that room; null closes it.
    var editRoom by remember { mutableStateOf<ExamRoomEntity?>(null) }

    // Stays null until the first allocation, which keeps the summary card and PDF button hidden; a
    // later run replaces it.
    var result by remember { mutableStateOf<SeatingPlan.Result?>(null) }
    // True while an allocation coroutine runs, which disables the Generate button and changes its
    // label.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Kept apart from `error` so a failed pick shows under the student card and not under the exam
    // name.
    var pickError by remember { mutableStateOf<String?>(null) }

    /** Label for the class/stream the picked students come from. */
    fun groupLabel(classId: Long?, streamId: Long?): String {
        val c = classes.firstOrNull { it.id == classId }?.name
        val s = streams.firstOrNull { it.id == streamId }
        return listOfNotNull(c, s?.name).joinToString(" ").ifBlank { "All active students" }
    }

    AppScaffold(
        navController = navController, title = "Seating Plan",
        currentRoute = "seating_plan", userName = userName, onLogout = onLogout
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize()
                .verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Text(
                "Pick the classes / streams sitting for this exam and the rooms. Two students share a " +
                    "bench: if both years sit on the same day, each bench has one 1st-year and one " +
                    "2nd-year student; if only one year sits, two students of that year. " +
                    "A room's capacity is its number of seats.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
            Spacer(Modifier.height(12.dp))

            // --- Rooms in use for this exam --------------------------------------------
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Rooms in use", Modifier.weight(1f),
                            style = MaterialTheme.typography.labelMedium)
                        TextButton(onClick = { showAddRoom = true }) { Text("+ Add") }
                    }
                    if (rooms.isEmpty()) {
                        Text("No rooms yet - add one above (e.g. Room 1).",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.outline)
                    } else {
                        Text("Tick the rooms this exam uses - the portion is split equally across " +
                            "the ticked ones. Tap a room to rename / change its seat count.",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.outline)
                        // Counts only ticked rooms; with rooms of 40 and 30 seats both ticked this
                        // shows 70, and unticking the 30-seat room drops it to 40.
                        val total = rooms.filter { it.id in selectedRoomIds }.sumOf { it.capacity }
                        rooms.forEach { room ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Checkbox(
                                    checked = room.id in selectedRoomIds,
                                    onCheckedChange = { checked ->
                                        selectedRoomIds = if (checked) selectedRoomIds + room.id
                                        else selectedRoomIds - room.id
                                    }
                                )
                                Text("${room.name} - ${room.capacity} seats",
                                    modifier = Modifier.weight(1f).clickable { editRoom = room },
                                    style = MaterialTheme.typography.bodySmall)
                                IconButton(onClick = { editRoom = room }) {
                                    Icon(Icons.Default.Edit, contentDescription = "Edit",
                                        modifier = Modifier.size(18.dp))
                                }
                                // The ID is also dropped from the selection so it is not sent to
                                // the allocation after the room is deleted.
                                IconButton(onClick = { vm.deleteRoom(room); selectedRoomIds = selectedRoomIds - room.id }) {
                                    Icon(Icons.Default.DeleteOutline, contentDescription = "Remove",
                                        tint = MaterialTheme.colorScheme.error,
                                        modifier = Modifier.size(18.dp))
                                }
                            }
                        }
                        Text("Total selected seats: $total",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.outline)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))

            // --- Pick students by class or stream --------------------------------------
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Students sitting in this exam", style = MaterialTheme.typography.labelMedium)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        LabeledDropdown("Class", classes, pickClassId, ClassIdOf, ClassNameOf, { pickClassId = it }, Modifier.weight(1f))
                        // Choosing a stream clears the class, while choosing a class leaves any
                        // stream set, so both filters can end up applied together.
                        LabeledDropdown("Stream", streams, pickStreamId, StreamIdOf, StreamNameOf, { pickStreamId = it; if (it != null) pickClassId = null }, Modifier.weight(1f))
                    }
                    OutlinedButton(onClick = {
                        scope.launch {
                            // Both error texts are cleared first, and the label is built from the
                            // filters as they were at the click, before the suspend load replaces
                            // the picks.
                            pickError = null; error = null
                            picksLabel = groupLabel(pickClassId, pickStreamId)
                            picks = vm.studentsFor(pickClassId, pickStreamId)
                            // An empty result also sets the button text back to "Pick", because
                            // that text is driven by the size of `picks`.
                            if (picks.isEmpty()) pickError = "No active students found for that selection."
                        }
                    }, modifier = Modifier.fillMaxWidth()) {
                        // The count and label describe the last pick, not the dropdowns' current
                        // values, which can differ after the user changes a filter.
                        Text(if (picks.isEmpty()) "Pick"
                        else "Picked ${picks.size} · $picksLabel")
                    }
                    pickError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            }
            Spacer(Modifier.height(12.dp))

            OutlinedTextField(
                value = examName, onValueChange = { examName = it },
                label = { Text("Exam name (appears on the plan)") },
                modifier = Modifier.fillMaxWidth(), singleLine = true
            )
            error?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error) }
            Spacer(Modifier.height(12.dp))

            Button(
                onClick = {
                    error = null
                    val selectedRooms = rooms.filter { it.id in selectedRoomIds }
                    when {
                        picks.isEmpty() -> error = "Pick the students sitting in this exam first."
                        selectedRooms.isEmpty() -> error = "Select at least one room above."
                        else -> scope.launch {
                            busy = true
                            // The finally block clears `busy` whether allocate returns or throws,
                            // so the button cannot stay disabled.
                            try {
                                // The previous result stays on screen until this assignment, and
                                // the class list is passed along with the picks and rooms.
                                result = vm.allocate(picks, selectedRooms, classes)
                            } finally {
                                busy = false
                            }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(), enabled = !busy
            ) { Text(if (busy) "Working..." else "Generate Seating Plan") }

            result?.let { r ->
                Spacer(Modifier.height(12.dp))
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )) {
                    Column(Modifier.padding(12.dp)) {
                        // The total is seated plus unseated; with 75 seated and 5 left over, this
                        // reads "75 of 80 seated".
                        Text("${r.totalSeated} of ${r.totalSeated + r.unseated.size} seated", style = MaterialTheme.typography.titleSmall)
                        // Only rooms given at least one seat are counted, so a ticked room that
                        // received no students is left out.
                        Text("${r.rooms.count { it.seats.isNotEmpty() }} room(s)",
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
                Spacer(Modifier.height(8.dp))
                Button(onClick = {
                    scope.launch {
                        error = null
                        // Any failure while writing or opening, including reading the college
                        // details, ends up in `error`. A failure with no message gets the fallback text.
                        runCatching {
                            // first() takes the current college details once; when they are null,
                            // the name and address are printed as empty strings.
                            val college = app.masterRepository.collegeDetails().first()
                            // Each room plan becomes a print room with one row per seat, holding
                            // the seat label, roll number, name and group label. Students who got
                            // no seat go into a separate list with "-" as the seat label.
                            val uri = DocPdf.seatingPlan(context, DocPdf.SeatingPlanPrint(
                                college?.name.orEmpty(), college?.address.orEmpty(), examName,
                                r.rooms.map { p -> DocPdf.SeatingRoom(p.room.name, p.room.capacity, p.seats.map { DocPdf.SeatRow(it.seatLabel, it.student.rollNo, it.student.studentName, it.groupLabel) }) },
                                r.unseated.map { (s, g) -> DocPdf.SeatRow("-", s.rollNo, s.studentName, g) },
                            )) ?: throw IllegalStateException("Failed to create the seating plan.")
                            // Sharing is reached only after a non-null URI, because a null one was
                            // turned into an exception above.
                            PdfExporter.sharePdf(context, uri)
                        }.onFailure { error = it.message ?: "Failed to create the seating plan." }
                    }
                }, modifier = Modifier.fillMaxWidth()) { Text("Download / Print Seating Plan PDF") }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The dialogs are drawn outside the scaffold so they show over the whole screen. Each closes
    // as soon as saveRoom is called, without waiting for the save, and a new room's tick then
    // depends on the room effect above.
    if (showAddRoom) {
        RoomDialog(existing = null, onDismiss = { showAddRoom = false },
            onSave = { name, cap -> vm.saveRoom(name, cap); showAddRoom = false })
    }
    editRoom?.let { room ->
        RoomDialog(existing = room, onDismiss = { editRoom = null },
            onSave = { name, cap -> vm.saveRoom(name, cap, room); editRoom = null })
    }
}

/**
 * Edits a room name and seat count as text and hands them back through onSave. The dialog does not
 * write anything to storage itself.
 */
@Composable
fun RoomDialog(
    existing: ExamRoomEntity?, onDismiss: () -> Unit, onSave: (String, Int) -> Unit
) {
    // These values are seeded once each time the dialog enters composition: from the room being
    // edited, or with a blank name and 40 seats for a new room.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var capacity by remember { mutableStateOf((existing?.capacity ?: 40).toString()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (existing == null) "Add room" else "Edit room") },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text("Room name (e.g. Room 1)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(capacity, { capacity = it }, label = { Text("Capacity (seats)") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), capacity.toIntOrNull() ?: 40) }, enabled = name.isNotBlank()) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
