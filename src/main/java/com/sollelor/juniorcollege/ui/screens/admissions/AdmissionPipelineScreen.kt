/*
 * Draws the admissions dashboard as a scroll of cards over all enquiries, the admission settings
 * map and the streams, each collected as state from its repository. AdmissionPipeline recomputes
 * every figure on each recomposition from those lists: funnel, pending worklist, seats, sources
 * and lost reasons. Three flags open settings dialogs. Each dialog copies the current settings
 * into local state, and Save writes every key through admissionSettingsRepository.set in a
 * coroutine, then closes. GovtListSection applies a pasted list of application numbers to the
 * enquiries and saves the ones it changes.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AdmissionKeys
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.local.entity.EnquirySource
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.AdmissionPipeline
import kotlinx.coroutines.launch

/**
 * The admissions dashboard over every enquiry: funnel, the pending worklist, phase deadlines,
 * seats per stream, sources, lost reasons, marking a published government list, and the
 * admission settings (session, seats, deadlines, reminder days).
 */
@Composable
fun AdmissionPipelineScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit,
) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val list by app.enquiryRepository.observeAll().collectAsState(initial = emptyList())
    // settingsState is kept as a State object as well as read through settings, because
    // DeadlinesSection is handed the State itself.
    val settingsState = app.admissionSettingsRepository.observe().collectAsState(initial = emptyMap())
    val settings by settingsState
    val streams by app.masterRepository.allStreams().collectAsState(initial = emptyList())
    // today is read on each composition and shared by the pending list, the deadlines and the
    // government list.
    val today = EnquiryRepository.today()
    val showDeadlines = remember { mutableStateOf(false) }
    val showSeats = remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    // Pending rows open an enquiry's edit route by its id.
    val open: (Long) -> Unit = { navController.navigate(Routes.enquiryEdit(it)) }

    // Both figures are recomputed on every recomposition; seats receives the streams as an
    // id-to-name map.
    val pending = AdmissionPipeline.pending(list, today, settings)
    val seats = AdmissionPipeline.seats(list, streams.associate { it.id to it.name }, settings)

    AppScaffold(
        navController = navController,
        title = "Admission Pipeline",
        currentRoute = "admission_pipeline",
        userName = userName,
        onLogout = onLogout,
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PipelineCard("Funnel") {
                for (step in AdmissionPipeline.funnel(list)) Row {
                    Text(step.label, Modifier.weight(1f))
                    // A null dropPercent adds nothing. A count of 40 with a drop of 20 shows 40
                    // (−20%).
                    Text(step.count.toString() + (step.dropPercent?.let { "  (−$it%)" } ?: ""), fontWeight = FontWeight.SemiBold)
                }
            }
            PipelineCard("Needs action (${pending.total})") { PendingRowsSection(pending, open) }
            PipelineCard("Deadlines") { DeadlinesSection(today, settingsState, showDeadlines) }
            PipelineCard("Seats") { SeatsSection(seats, showSeats) }
            PipelineCard("Where enquiries come from") {
                val sources = AdmissionPipeline.sourceConversion(list)
                // With no sources the note prints and the loop adds no rows.
                if (sources.isEmpty()) Text("No enquiries yet.", color = MaterialTheme.colorScheme.outline)
                for (s in sources) Row {
                    Text(EnquirySource.label(s.source), Modifier.weight(1f))
                    Text("${s.enrolled} of ${s.total} enrolled (${s.percent}%)")
                }
            }
            PipelineCard("Why students left") {
                val reasons = AdmissionPipeline.leftReasons(list)
                if (reasons.isEmpty()) Text("Nobody has left.", color = MaterialTheme.colorScheme.outline)
                for ((reason, count) in reasons) Row {
                    Text(reason, Modifier.weight(1f))
                    Text(count.toString())
                }
            }
            // The section gets a suspend saver that writes every changed enquiry in one saveAll
            // call.
            PipelineCard("Government list") { GovtListSection(list, today) { changed -> app.enquiryRepository.saveAll(changed) } }
            PipelineCard("Session and reminders") {
                // A missing session falls back to defaultSession, and missing reminder days show
                // as 5 and 3. These fallbacks are for display only; the dialog below starts unset
                // reminders as empty.
                Text("Session ${settings[AdmissionKeys.SESSION] ?: AdmissionSettingsRepository.defaultSession()}")
                Text(
                    "Follow up an enquiry after ${settings[AdmissionKeys.REMIND_ENQUIRY] ?: "5"} days, " +
                        "a confirmed or selected student after ${settings[AdmissionKeys.REMIND_CONFIRMED] ?: "3"} days",
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = { showSettings = true }) { Text("Change") }
            }
        }
    }

    if (showDeadlines.value) {
        // The three deadlines are copied once when the dialog opens, keyed by phase 1 to 3; a
        // deadline with no setting starts empty.
        val dates = remember { mutableStateMapOf<Int, String>().also { m -> (1..3).forEach { m[it] = settings[AdmissionKeys.deadline(it)].orEmpty() } } }
        SettingsDialog("Phase deadlines", { showDeadlines.value = false }, {
            scope.launch {
                (1..3).forEach { app.admissionSettingsRepository.set(AdmissionKeys.deadline(it), dates[it].orEmpty()) }
                showDeadlines.value = false
            }
        }) {
            (1..3).forEach { ph -> DateField("Phase $ph", dates[ph].orEmpty(), { dates[ph] = it }, Modifier.fillMaxWidth()) }
        }
    }
    if (showSeats.value) {
        // Seat counts are keyed by stream name, both in this map and in AdmissionKeys.seats. A
        // stream with no setting starts empty.
        val counts = remember { mutableStateMapOf<String, String>().also { m -> streams.forEach { m[it.name] = settings[AdmissionKeys.seats(it.name)].orEmpty() } } }
        SettingsDialog("Seats per stream", { showSeats.value = false }, {
            scope.launch {
                counts.forEach { (name, n) -> app.admissionSettingsRepository.set(AdmissionKeys.seats(name), n) }
                showSeats.value = false
            }
        }) {
            if (streams.isEmpty()) Text("Add streams in the masters first.")
            streams.forEach { s -> NumberField(s.name, counts[s.name].orEmpty()) { counts[s.name] = it } }
        }
    }
    if (showSettings) {
        // session falls back to the default, as on the card; the reminder fields start empty when
        // unset.
        var session by remember { mutableStateOf(settings[AdmissionKeys.SESSION] ?: AdmissionSettingsRepository.defaultSession()) }
        var remindEnquiry by remember { mutableStateOf(settings[AdmissionKeys.REMIND_ENQUIRY].orEmpty()) }
        var remindConfirmed by remember { mutableStateOf(settings[AdmissionKeys.REMIND_CONFIRMED].orEmpty()) }
        SettingsDialog("Session and reminders", { showSettings = false }, {
            scope.launch {
                // The three writes run in order in one coroutine, and the dialog closes after
                // them.
                app.admissionSettingsRepository.set(AdmissionKeys.SESSION, session)
                app.admissionSettingsRepository.set(AdmissionKeys.REMIND_ENQUIRY, remindEnquiry)
                app.admissionSettingsRepository.set(AdmissionKeys.REMIND_CONFIRMED, remindConfirmed)
                showSettings = false
            }
        }) {
            OutlinedTextField(session, { session = it }, label = { Text("Current session (e.g. 2025-26)") }, singleLine = true)
            NumberField("Days before an enquiry needs a follow-up", remindEnquiry) { remindEnquiry = it }
            NumberField("Days before a confirmed student needs a follow-up", remindConfirmed) { remindConfirmed = it }
        }
    }
}

/**
 * Paste the application numbers of a published list: the matching students are marked selected
 * (or not selected) for the phase, and numbers that match nobody are listed.
 */
@Composable
private fun ColumnScope.GovtListSection(
    list: List<EnquiryEntity>,
    today: String,
    save: suspend (List<EnquiryEntity>) -> Unit,
) {
    // The pasted text, the phase (1 by default) and the last result persist across recompositions
    // while the section stays on screen.
    val scope = rememberCoroutineScope()
    var text by remember { mutableStateOf("") }
    var phase by remember { mutableStateOf(1) }
    var result by remember { mutableStateOf<String?>(null) }
    OutlinedTextField(
        text, { text = it }, Modifier.fillMaxWidth(),
        label = { Text("SAMS application numbers (paste the list)") }, minLines = 3,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        (1..3).forEach { ph -> FilterChip(phase == ph, { phase = ph }, label = { Text("Phase $ph") }) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each button passes its Boolean to applyGovtList: true marks the matched students
        // selected for the chosen phase, false marks them not selected.
        listOf(true to "Mark selected", false to "Mark not selected").forEach { (selected, label) ->
            OutlinedButton(enabled = text.isNotBlank(), onClick = {
                val (changed, unmatched) = AdmissionPipeline.applyGovtList(list, AdmissionPipeline.parseRefs(text), phase, selected, today)
                scope.launch {
                    // applyGovtList runs on the tap, using the list as it stands then. The save
                    // finishes before the summary is set; for example, 4 changed and 2 unknown
                    // numbers give 4 student(s) updated. Not found: followed by the two numbers.
                    save(changed)
                    result = "${changed.size} student(s) updated" +
                        if (unmatched.isEmpty()) "" else ". Not found: ${unmatched.joinToString()}"
                }
            }) { Text(label) }
        }
    }
    // Nothing shows here until the first save completes.
    result?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary) }
}

@Composable
private fun PipelineCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every dashboard card has a bold title above its content, with 4 dp between items.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/**
 * Save does not close the dialog by itself; each onSave closes it once its writes finish.
 */
@Composable
private fun SettingsDialog(title: String, onDismiss: () -> Unit, onSave: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp), content = content) },
        confirmButton = { TextButton(onClick = onSave) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun NumberField(label: String, value: String, onValueChange: (String) -> Unit) {
    // Non-digits are dropped as they are typed or pasted, so 1,200 becomes 1200. An empty field
    // stays empty.
    OutlinedTextField(
        value, { v -> onValueChange(v.filter { it.isDigit() }) }, label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
