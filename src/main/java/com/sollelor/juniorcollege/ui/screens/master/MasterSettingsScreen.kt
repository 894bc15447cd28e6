/*
 * Lets the administrator edit the college's name and address and manage the master lists. Every
 * list and the details come from MasterSettingsViewModel as state flows; add, delete and save
 * calls go back to it, and it answers with a one-shot message shown in a snackbar. One generic
 * card draws each list, with delete and add controls only when a handler is given, so Classes can
 * only be added to, and Sections and Batches are read-only.
 */
package com.sollelor.juniorcollege.ui.screens.master

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.sollelor.juniorcollege.ui.components.AppScaffold

/** Administrator's master data: the college's details and the lists every form picks from. */
@Composable
fun MasterSettingsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // The application object supplies the master repository and the database whose master DAO the
    // view model writes college details through.
    val app = LocalContext.current.applicationContext as SollelorApp
    // Built once per owner by the factory, so the flows and pending coroutines outlive
    // recomposition.
    val vm: MasterSettingsViewModel = viewModel(
        factory = viewModelFactory { initializer { MasterSettingsViewModel(app.masterRepository, app.database.masterDao()) } }
    )
    // Null until the stored college details first arrive.
    val college by vm.college.collectAsState()
    val years by vm.academicYears.collectAsState()
    // Kept as the State object, not a delegated value, because StreamLabelMapper and
    // AddStreamAction are given the State itself; the list is read through courses.value.
    val courses = vm.courses.collectAsState()
    val streams by vm.streams.collectAsState()
    val classes by vm.classes.collectAsState()
    val sections by vm.sections.collectAsState()
    val batches by vm.batches.collectAsState()
    val message by vm.message.collectAsState()
    // Remembered so the same host keeps its queue across recompositions.
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is gone, and only then is the message cleared; the
    // clear sets null, which restarts the effect with nothing to show.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    AppScaffold(navController, "Master Settings", "master_settings", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Placed at the top of the scrolling column, so a message appears above the cards.
            SnackbarHost(snackbar)
            // Holds the college name and address editor with its own Save button.
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("College details", fontWeight = FontWeight.Bold)
                    // Re-seeded when the stored details arrive or change.
                    var name by remember(college) { mutableStateOf(college?.name.orEmpty()) }
                    // Same re-seeding rule as the name above; unsaved edits are replaced when the
                    // stored details change.
                    var address by remember(college) { mutableStateOf(college?.address.orEmpty()) }
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("College name") }, singleLine = true)
                    OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("Address") })
                    Spacer(Modifier.height(6.dp))
                    // Needs a non-blank name; the address may be left empty.
                    Button(onClick = { vm.saveCollegeDetails(name, address) }, enabled = name.isNotBlank()) { Text("Save details") }
                }
            }
            // Academic years show their label and allow both adding and deleting.
            MasterList("Academic years", years, { it.label }, AddAcademicYearAction(vm), DeleteAcademicYearAction(vm))
            // Courses are added and deleted through action objects built around the view model.
            MasterList("Courses", courses.value, CourseNameMapper, AddCourseAction(vm), DeleteCourseAction(vm))
            // The note states which course a new stream is put under: with courses "Science" then
            // "Arts", it reads "A new stream goes under Science."; with no courses it asks for a
            // course first.
            MasterList("Streams", streams, StreamLabelMapper(courses), AddStreamAction(courses, vm), DeleteStreamAction(vm),
                note = if (courses.value.isEmpty()) "Add a course first: a new stream goes under the first course."
                       else "A new stream goes under ${courses.value.first().name}.")
            // Classes can be added but not deleted, because the delete handler is null.
            MasterList("Classes", classes, ClassNameMapper, AddClassAction(vm), null)
            // Sections and Batches get no add or delete handler, so their cards only list entries
            // and the note.
            MasterList("Sections", sections, { it.name }, null, null, note = "Sections come from the cloud with Sync.")
            MasterList("Batches", batches, { it.name }, null, null, note = "Batches come from the cloud with Sync.")
        }
    }
}

/** One master list in a card: its entries with an optional delete each, and an optional add box. */
@Composable
private fun <T> MasterList(
    title: String,
    items: List<T>,
    label: (T) -> String,
    onAdd: ((String) -> Unit)?,
    onDelete: ((T) -> Unit)?,
    note: String? = null,
) {
    // Adds 12 dp between this card and whatever sits above it.
    Spacer(Modifier.height(12.dp))
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // The heading shows the entry count, for example "Courses (3)".
            Text("$title (${items.size})", fontWeight = FontWeight.Bold)
            note?.let { Text(it, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall) }
            // Dividers are drawn between rows only, never above the first one.
            items.forEachIndexed { i, item ->
                if (i > 0) HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(label(item), Modifier.weight(1f).padding(vertical = 10.dp))
                    // The delete button appears only when a handler is given; its content
                    // description names the entry for accessibility services.
                    if (onDelete != null) IconButton(onClick = { onDelete(item) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${label(item)}")
                    }
                }
            }
            // The add box is built only when an add handler is given.
            if (onAdd != null) {
                // Each card's typed text is its own remembered state, tied to this call's place in
                // the screen.
                var text by remember { mutableStateOf("") }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(text, { text = it }, Modifier.weight(1f), label = { Text("Add to ${title.lowercase()}") }, singleLine = true)
                    // Passes the text exactly as typed, spaces included, then empties the box at
                    // once, whatever the add later reports.
                    TextButton(onClick = { onAdd(text); text = "" }) { Text("Add") }
                }
            }
        }
    }
}
