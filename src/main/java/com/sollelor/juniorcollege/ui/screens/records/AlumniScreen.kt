/*
 * Shows the alumni log: rows come from a view model built over the student, master and alumni
 * repositories, and are filtered, counted and listed in one screen. A passing-year filter narrows
 * the rows for both the counts and the list, and the search text narrows only the list. Tapping a
 * card stores that row in screen state, which opens an edit dialog. The dialog copies the row's
 * alumni record, or a fresh one for the student, into local fields. On Save it hands the edited
 * copy to the view model and clears the state, which closes the dialog.
 */
package com.sollelor.juniorcollege.ui.screens.records

import android.content.Context
import android.widget.Toast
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.RecordsLogic

@Composable
fun AlumniScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // The context is kept for the Call and WhatsApp actions on each card.
    val context = LocalContext.current
    // This cast requires the manifest's application class to be SollelorApp, otherwise it throws.
    val app = context.applicationContext as SollelorApp
    // The factory runs only when the current ViewModel owner has no AlumniViewModel yet, so the
    // repositories are read once per owner, not on every recomposition.
    val vm: AlumniViewModel = viewModel(factory = viewModelFactory {
        initializer { AlumniViewModel(app.studentRepository, app.masterRepository, app.alumniRepository) }
    })
    // Called without an initial value, so rows is a StateFlow, and each new list it emits
    // recomposes the screen.
    val rows by vm.rows.collectAsState()
    // Plain remember keeps the filter, query and editing row across recompositions but not across
    // configuration changes.
    var yearFilter by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    var editing by remember { mutableStateOf<AlumniRow?>(null) }

    // Years are distinct non-blank strings sorted descending as text, e.g. "2022", "2024", "2022",
    // "" gives "2024", "2022".
    val years = rows.map { it.passingYear }.filter { it.isNotBlank() }.distinct().sortedDescending()
    // A null filter keeps every row; the counts and bar breakdowns below use scoped, so searching
    // never changes them.
    val scoped = rows.filter { yearFilter == null || it.passingYear == yearFilter }
    // A non-blank query is trimmed and matched case-insensitively as a substring of name, next
    // institution, next course or city, e.g. "pune" matches city "Pune"; missing record fields
    // become "", which a trimmed non-empty query never matches.
    val shown = scoped.filter { r ->
        query.isBlank() || listOf(
            r.student.studentName,
            r.record?.nextInstitution.orEmpty(),
            r.record?.nextCourse.orEmpty(),
            r.record?.city.orEmpty()
        ).any { it.contains(query.trim(), ignoreCase = true) }
    }
    // Alumni with a known next course or next institution
    val placed = scoped.count { !it.record?.nextCourse.isNullOrBlank() || !it.record?.nextInstitution.isNullOrBlank() }
    // mapNotNull drops only rows with a null record or a null course, so blank course strings
    // still reach topCounts.
    val courseBars = RecordsLogic.topCounts(scoped.mapNotNull { it.record?.nextCourse })
    val collegeBars = RecordsLogic.topCounts(scoped.mapNotNull { it.record?.nextInstitution })

    AppScaffold(navController, "Alumni", "alumni", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The heading and intro text form the first lazy item.
            item {
                Text("Alumni log", style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(4.dp))
                Text(
                    "Track where completed students land — for the college's alumni board. Start with a batch's passing year and record the next institution and course.",
                    style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(12.dp))
            }
            // Counts, year chips, search field and breakdowns form one lazy item, so they scroll
            // off together ahead of the cards.
            item {
                KpiTripleRow(listOf(
                    Kpi("Alumni", "${scoped.size}"),
                    Kpi("Next steps known", "$placed"),
                    Kpi("Courses", "${courseBars.size}")
                ))
                Spacer(Modifier.height(8.dp))
                // The chosen value replaces yearFilter, and scoped, shown, the counts and the bars
                // are recomputed on the next recomposition.
                YearChips(years, yearFilter) { yearFilter = it }
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    placeholder = { Text("Search alumni or destination") },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(10.dp))
                BarBreakdown("Where alumni went next (course)", courseBars)
                BarBreakdown("Institutions", collegeBars)
                // This counts the cards below: the rows left after both the year filter and the
                // search.
                Text("${shown.size} shown", style = MaterialTheme.typography.labelSmall)
            }
            // Each card is keyed by student id; a LazyColumn throws if two shown rows share a key.
            items(shown, key = { it.student.id }) { row ->
                val r = row.record
                // This is the same test as placed, so a card reads as known exactly when its row
                // is counted there.
                val known = (r?.nextCourse?.isNotBlank() == true) || (r?.nextInstitution?.isNotBlank() == true)
                // Tapping the card makes this row the one being edited, which opens AlumniDialog
                // below.
                KpiCard({ editing = row }) {
                    Text(row.student.studentName, fontWeight = FontWeight.Bold)
                    // The record's passing year is shown if non-blank; a blank year or missing
                    // record falls back to the row's year, e.g. record "" and row "2023" gives
                    // "2023".
                    Text(
                        "${r?.passingYear?.ifBlank { row.passingYear } ?: row.passingYear} · ${row.stream}",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        if (known) listOfNotNull("→", r?.nextCourse?.ifBlank { null }, r?.nextInstitution?.ifBlank { null }).joinToString(" ")
                        else "Destination not recorded — tap to add",
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (known) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The text is reached only when boardResult is not null or blank, which also
                    // means r is non-null, so the !! cannot throw here.
                    if (!r?.boardResult.isNullOrBlank()) Text("Result: ${r!!.boardResult}", style = MaterialTheme.typography.labelSmall)
                    // The record's phone first, else the student's WhatsApp number, else the first mobile.
                    val num = r?.phone?.takeIf { it.isNotBlank() } ?: row.student.whatsappNo.ifBlank { row.student.mobileNo1 }
                    Row {
                        // The two calls run while the card is composed, and the values they return
                        // are used directly as the buttons' click handlers.
                        TextButton(onClick = AlumniDialAction(context, num)) { Text("Call") }
                        TextButton(onClick = AlumniWhatsAppAction(context, num, row)) { Text("WhatsApp") }
                    }
                }
            }
        }
    }

    // Dismiss and Save both clear editing; Save first passes the entity to vm.save and then closes
    // at once, without waiting on any result.
    editing?.let { row ->
        AlumniDialog(
            row,
            onDismiss = { editing = null },
            onSave = { entity: AlumniEntity ->
                vm.save(entity)
                editing = null
            }
        )
    }
}

@Composable
fun AlumniDialog(row: AlumniRow, onDismiss: () -> Unit, onSave: (AlumniEntity) -> Unit) {
    // Without a saved record, a new entity keyed by the student id starts from its constructor
    // defaults. copy then keeps any field the dialog does not edit.
    val base = row.record ?: AlumniEntity(row.student.id)
    // The passing year is pre-filled from the record, falling back to the row's year when blank.
    // The same rule decides the year shown on the card.
    var year by remember { mutableStateOf(base.passingYear.ifBlank { row.passingYear }) }
    var result by remember { mutableStateOf(base.boardResult) }
    var inst by remember { mutableStateOf(base.nextInstitution) }
    var course by remember { mutableStateOf(base.nextCourse) }
    var city by remember { mutableStateOf(base.city) }
    var mobile by remember { mutableStateOf(base.phone) }
    var notes by remember { mutableStateOf(base.notes) }
    // Field text is saved exactly as typed, without trimming. The keyboard types set below only
    // choose which soft keyboard appears.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(
                    base.copy(
                        passingYear = year,
                        boardResult = result,
                        nextInstitution = inst,
                        nextCourse = course,
                        city = city,
                        phone = mobile,
                        notes = notes
                    )
                )
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
        title = { Text(row.student.studentName) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The field order here differs from the copy call above, but each field writes
                // only its own variable.
                OutlinedTextField(year, { year = it }, label = { Text("Passing year") }, modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(result, { result = it }, label = { Text("Board / exam result") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(course, { course = it }, label = { Text("Next course") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(inst, { inst = it }, label = { Text("Next institution") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(city, { city = it }, label = { Text("City") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(mobile, { mobile = it }, label = { Text("Mobile") }, modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}

/**
 * Toast.makeText needs a thread with a Looper, normally the main thread.
 */
fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
