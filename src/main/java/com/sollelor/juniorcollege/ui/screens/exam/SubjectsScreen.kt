/*
 * Shows the exam subjects grouped by stream and lets the user add, edit or delete them through
 * dialogs. SubjectsScreen gets a SubjectsViewModel built from the application's repositories and
 * collects its subjects and message flows. Three pieces of screen state pick the open dialog: an
 * add flag, an edit target and a delete target. SubjectDialog edits its own copies of the fields
 * and returns them through onSave, and the screen passes them to the view model. subjectItems
 * turns the list into SectionHeader and SubjectCard rows.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.AskDeleteDialog

/**
 * List order matters: the first entry is the default for a new subject, and the chips in
 * SubjectDialog appear in this order.
 */
val CATEGORIES = listOf("MIL", "COMPULSORY", "ELECTIVE")
/**
 * Also sets the order of the groups in subjectItems. A subject whose stream is not listed here
 * never appears in the list.
 */
val STREAMS = listOf("SCIENCE", "COMMERCE")

@Composable
fun SubjectsScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    // This cast assumes the application class is SollelorApp, which supplies both repositories.
    val app = LocalContext.current.applicationContext as SollelorApp
    // viewModel returns the instance already stored for this owner, so the factory, and the
    // userName it captures, only takes effect the first time the screen is created.
    val vm: SubjectsViewModel = viewModel(factory = viewModelFactory {
        initializer { SubjectsViewModel(app.examModuleRepository, app.auditRepository, userName) }
    })
    // collectAsState recomposes the screen on each new emission, which rebuilds the list and the
    // next sort order.
    val subjects by vm.subjects.collectAsState()
    val message by vm.message.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    var showAdd by remember { mutableStateOf(false) }
    var editTarget by remember { mutableStateOf<SubjectEntity?>(null) }
    var deleteTarget by remember { mutableStateOf<SubjectEntity?>(null) }

    // Keyed on message, so the effect restarts whenever the text changes. showSnackbar suspends
    // until the snackbar goes away, so clearMessage runs only after that. If a new message arrives
    // first, the old run is cancelled before it reaches clearMessage.
    LaunchedEffect(message) {
        message?.let { snackbarHostState.showSnackbar(it); vm.clearMessage() }
    }

    AppScaffold(
        navController = navController,
        title = "Subjects",
        currentRoute = "subject_management",
        userName = userName,
        onLogout = onLogout,
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("Add subject") },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                onClick = { showAdd = true }
            )
        },
        content = { padding ->
            Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                // The list is replaced by a hint while there are no subjects, but the add button
                // still shows.
                if (subjects.isEmpty()) {
                    Text(
                        "No subjects yet — tap \"Add subject\".",
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.outline
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Clearing editTarget before setting deleteTarget leaves only the delete
                        // dialog on screen.
                        subjectItems(
                            subjects = subjects,
                            onEdit = { editTarget = it },
                            onDelete = { editTarget = null; deleteTarget = it }
                        )
                    }
                }
                // Placed after the list inside the Box so the snackbar draws over the cards at the
                // bottom edge.
                SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
            }
        }
    )

    if (showAdd) {
        // Proposes one past the highest existing order: orders 1, 3 and 7 give 8, and an empty
        // list gives 1. The dialog copies this only when it first opens, so later recompositions
        // don't reset the field.
        val nextSortOrder = (subjects.maxOfOrNull { it.sortOrder } ?: 0) + 1
        SubjectDialog(
            title = "Add subject",
            initialName = "",
            initialStream = STREAMS.first(),
            initialCategory = CATEGORIES.first(),
            initialSortOrder = nextSortOrder,
            onDismiss = { showAdd = false },
            onSave = { name, stream, category, sortOrder ->
                vm.addSubject(name, stream, category, sortOrder)
                showAdd = false
            }
        )
    }

    // The dialog stays open while editTarget is set. updateSubject gets the original entity along
    // with the new values.
    editTarget?.let { subject ->
        SubjectDialog(
            title = "Edit subject",
            initialName = subject.name,
            initialStream = subject.stream,
            initialCategory = subject.category,
            initialSortOrder = subject.sortOrder,
            onDismiss = { editTarget = null },
            onSave = { name, stream, category, sortOrder ->
                vm.updateSubject(subject, name, stream, category, sortOrder)
                editTarget = null
            }
        )
    }

    // Admins delete directly; everyone else files a delete request.
    deleteTarget?.let { subject ->
        if (LocalIsAdmin.current) {
            // The confirm button calls deleteSubject and then closes the dialog. Cancel and
            // outside taps only close it.
            AlertDialog(
                onDismissRequest = { deleteTarget = null },
                confirmButton = {
                    TextButton(onClick = {
                        vm.deleteSubject(subject)
                        deleteTarget = null
                    }) { Text("Delete") }
                },
                dismissButton = {
                    TextButton(onClick = { deleteTarget = null }) {
                        Text("Cancel")
                    }
                },
                title = { Text("Delete subject?") },
                text = {
                    Text(
                        "\"${subject.name}\" will be removed from every phone on the next sync. " +
                            "Students already carrying this subject keep their existing marks."
                    )
                }
            )
        } else {
            // Non-admins never call the view model here. The request carries the table name, the
            // subject's remoteId and the module, and the screen only clears deleteTarget when the
            // dialog is dismissed.
            AskDeleteDialog(
                label = "Subject: ${subject.name} (${subject.stream})",
                table = "subjects",
                cloudId = subject.remoteId,
                module = "exams",
                onDismiss = { deleteTarget = null }
            )
        }
    }
}

/**
 * Used for both adding and editing. The caller decides what Save does and must remove the dialog
 * from composition to close it.
 */
@Composable
fun SubjectDialog(
    title: String,
    initialName: String,
    initialStream: String,
    initialCategory: String,
    initialSortOrder: Int,
    onDismiss: () -> Unit,
    onSave: (name: String, stream: String, category: String, sortOrder: Int) -> Unit
) {
    // remember has no keys, so the initial values are read only when the dialog first enters
    // composition. Each new opening starts from fresh values because the screen drops the dialog
    // on dismiss or save.
    var name by remember { mutableStateOf(initialName) }
    var stream by remember { mutableStateOf(initialStream) }
    var category by remember { mutableStateOf(initialCategory) }
    var sortOrder by remember { mutableStateOf(initialSortOrder.toString()) }

    // Save stays disabled while the name is blank. A sort order that isn't a plain integer is
    // saved as 0: "abc", "" and " 5" (toIntOrNull does not trim spaces) all become 0.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(name, stream, category, sortOrder.toIntOrNull() ?: 0) },
                enabled = name.isNotBlank()
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Subject name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                Text("Stream", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                // The chips act as single choice by comparing strings. An initial stream not in
                // STREAMS leaves no chip selected but is kept until a chip is tapped.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    STREAMS.forEach { s ->
                        FilterChip(selected = stream == s, onClick = { stream = s }, label = { Text(s) })
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text("Category", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
                // Same single-choice chips for category, laid out in CATEGORIES order.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CATEGORIES.forEach { c ->
                        FilterChip(selected = category == c, onClick = { category = c }, label = { Text(c) })
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Free text with no digit filter. Bad input is only caught on save, where it
                // becomes 0.
                OutlinedTextField(
                    value = sortOrder,
                    onValueChange = { sortOrder = it },
                    label = { Text("Sort order") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

/** The subjects grouped under their stream, in [STREAMS] order; each card can be edited or deleted. */
internal fun LazyListScope.subjectItems(
    subjects: List<SubjectEntity>,
    onEdit: (SubjectEntity) -> Unit,
    onDelete: (SubjectEntity) -> Unit,
) {
    // Walks STREAMS in order. filter keeps the incoming order within each group and does no
    // sorting by sortOrder.
    for (stream in STREAMS) {
        val group = subjects.filter { it.stream == stream }
        // Skips the header for a stream that has no subjects.
        if (group.isEmpty()) continue
        item { SectionHeader(stream) }
        // Items are keyed by id, so ids must be unique across the whole list. LazyColumn throws on
        // duplicate keys.
        items(group, key = { it.id }) { subject -> SubjectCard(subject, { onEdit(subject) }, { onDelete(subject) }) }
    }
}

@Composable
fun SectionHeader(title: String) {
    // The top padding separates a group from the cards of the previous stream.
    Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(top = 8.dp))
}

@Composable
fun SubjectCard(subject: SubjectEntity, onEdit: () -> Unit, onDelete: () -> Unit) {
    // Tapping anywhere on the card opens the edit dialog, just like the edit icon. The icon
    // buttons handle their own clicks, so tapping delete does not also start an edit.
    Card(Modifier.fillMaxWidth().clickable(onClick = onEdit)) {
        Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(subject.name, style = MaterialTheme.typography.bodyLarge)
                // Shows the category and order, for example "ELECTIVE · order 3".
                Text("${subject.category} · order ${subject.sortOrder}",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            }
            IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit") }
            IconButton(onClick = onDelete) {
                // Tinted with the error color so the delete icon stands out from the edit icon.
                Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}
