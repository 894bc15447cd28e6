/*
 * Shows and extends one student's contact log. ContactLogViewModel, built here from the student
 * and contact-log repositories, supplies the student and the stored entries. The screen holds the
 * draft entry (channel, reason, note and follow-up days) in local state and hands it to vm.add.
 * Below the form, entries not flagged as deleted are listed, each rendered by ContactLogEntry with
 * the view model and today's date from ContactLogRepository.today().
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ContactChannel
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/** Contacts with one student's family: log a call, message or visit (with a follow-up), mark follow-ups done. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentContactLogScreen(navController: NavController, studentId: Long, userName: String) {
    val app = LocalContext.current.applicationContext as SollelorApp
    // The view model is created with the student id and userName; the screen itself never reads
    // userName.
    val vm: ContactLogViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ContactLogViewModel(app.studentRepository, app.contactLogRepository, studentId, userName) }
        }
    )
    // Collected without an initial value, so student and entries are StateFlows read from their
    // current value.
    val student by vm.student.collectAsState()
    val entries by vm.entries.collectAsState()
    // The new-entry form lives in remembered screen state, not in the view model, so it starts
    // over whenever the screen leaves composition.
    var channel by remember { mutableStateOf(ContactChannel.CALL) }
    var reason by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var followUpDays by remember { mutableStateOf("") }
    // Recomputed on every recomposition and passed unchanged to each ContactLogEntry.
    val today = ContactLogRepository.today()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contact Log") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                student?.let { Text("${it.studentName}  •  Roll ${it.rollNo.ifBlank { "-" }}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
            }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("New entry", fontWeight = FontWeight.SemiBold)
                        // The chips scroll sideways so every channel in ContactChannel.ALL stays
                        // reachable on a narrow screen; ContactChannel.label supplies each chip's
                        // text.
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            ContactChannel.ALL.forEach { c ->
                                FilterChip(selected = channel == c, onClick = { channel = c }, label = { Text(ContactChannel.label(c)) })
                            }
                        }
                        OutlinedTextField(reason, { reason = it }, label = { Text("Reason") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(note, { note = it }, label = { Text("Note") }, modifier = Modifier.fillMaxWidth())
                        // Non-digit characters are dropped as typed, so the field holds only
                        // digits or nothing.
                        OutlinedTextField(
                            followUpDays, { followUpDays = it.filter(Char::isDigit) },
                            label = { Text("Follow up in (days, blank for none)") }, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth(),
                        )
                        // Enabled when either the reason or the note has non-blank text, so an
                        // entry may carry only one of them. A blank follow-up field, or digits too
                        // large for an Int such as 99999999999, reaches add as 0. The three text
                        // fields are cleared right after add returns, while the chosen channel is
                        // kept.
                        Button(
                            onClick = {
                                vm.add(channel, reason, note, followUpDays.toIntOrNull() ?: 0)
                                reason = ""; note = ""; followUpDays = ""
                            },
                            enabled = reason.isNotBlank() || note.isNotBlank(),
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Add to log") }
                    }
                }
            }
            // Deleted entries stay stored (soft delete) and are left out here.
            val shown = entries.filterNot { it.isDeleted }
            // The empty message depends on the filtered list, so a log holding only deleted
            // entries still shows it.
            if (shown.isEmpty()) item { EmptyState("No contacts logged yet.") }
            // Keyed by entry id. Each card passes the entry, the view model and today to
            // ContactLogEntry, which draws its contents.
            items(shown, key = { it.id }) { e ->
                Card(Modifier.fillMaxWidth()) { Column { ContactLogEntry(e, vm, today) } }
            }
        }
    }
}
