/*
 * Shows and edits the admission form for one enquiry. AdmissionFormScreen loads the enquiry by id
 * from the app's repository and passes it to FormBody. FormBody keeps every answer in one
 * observable map keyed by field key, seeded from AdmissionFormSpec.initialValues. It switches
 * between collapsible section editors (FieldEditor and ChipRow) and a read-only copy view. Saving
 * and printing both first run AdmissionFormSpec.applyTo; saving then writes through the repository
 * and leaves. The app-bar arrow, system back and a finished save all pop back to the "enquiries"
 * destination.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.AdmissionFormSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads the enquiry and shows its admission form; back returns to the enquiry list. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdmissionFormScreen(navController: NavController, enquiryId: Long, userName: String) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    // Starts as null and is filled asynchronously, so the first frames always see no enquiry.
    val enquiry = remember { mutableStateOf<EnquiryEntity?>(null) }
    // Keyed on enquiryId, so the lookup runs again only if a different id is passed in.
    LaunchedEffect(enquiryId) {
        enquiry.value = app.enquiryRepository.get(enquiryId)
    }
    // Pops down to the "enquiries" route and keeps it on the stack; if that route is not on the
    // back stack, NavController pops nothing.
    val leave: () -> Unit = { navController.popBackStack("enquiries", inclusive = false) }
    // Intercepts system back so it goes to the same place as the app-bar arrow, not just the
    // previous entry.
    BackHandler { leave() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Admission form") },
                navigationIcon = {
                    IconButton(onClick = leave) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = sollelorTopBarColors(),
            )
        },
    ) { padding ->
        val e = enquiry.value
        // This branch also shows while the lookup is still running, because the state is null
        // until the repository returns.
        if (e == null) {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Enquiry not found", color = MaterialTheme.colorScheme.outline)
            }
        } else {
            // The padding from Scaffold keeps the form clear of the top app bar.
            FormBody(Modifier.padding(padding), e, userName, onSaved = { leave() })
        }
    }
}

/**
 * The admission form pre-filled from the enquiry: fill it section by section, or view the
 * answers to copy them, then save it or print it pre-filled as a PDF.
 *
 * The signature, date and place stay blank for hand-signing.
 */
@Composable
fun FormBody(
    modifier: Modifier,
    enquiry: EnquiryEntity,
    userName: String,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val isAdmin = LocalIsAdmin.current

    // Seeded only on first composition (remember has no key), so a later different enquiry object
    // does not reset the answers. Being a snapshot map, every edit recomposes the readers below.
    val values = remember {
        mutableStateMapOf<String, String>().also { it.putAll(AdmissionFormSpec.initialValues(enquiry)) }
    }
    // Only the first section is open by default.
    val openSections = remember { mutableStateOf(setOf(0)) }
    // False shows the section editors, true shows the copy view; both read and write the same
    // values map.
    val printMode = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // True while a PDF export is in progress; it disables the print button and changes its label.
    val printing = remember { mutableStateOf(false) }

    // Recomputed on every recomposition. openSections holds indexes into this list, so they point
    // at different sections if isAdmin changes the list.
    val sections = AdmissionFormSpec.visibleSections(isAdmin)
    // Reads values, so the counts update as soon as any field is edited.
    val overall = AdmissionFormSpec.overall(values, isAdmin)

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(enquiry.studentName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Text(
            "Form ${overall.percent}% filled  (${overall.filled} of ${overall.total} required fields)",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "Typed once — name, parent, mobile and address are the same as on the " +
                "enquiry. Signature, date and place are signed by hand on the printed form.",
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(8.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FilterChip(
                selected = !printMode.value,
                onClick = { printMode.value = false },
                label = { Text("Fill the form") },
            )
            FilterChip(
                selected = printMode.value,
                onClick = { printMode.value = true },
                label = { Text("Copy answers") },
            )
        }
        Spacer(Modifier.height(8.dp))

        // Switching modes never discards answers, because both views work on the same map.
        if (printMode.value) {
            // Copy view — readable, and each line can be tapped to copy.
            val text = AdmissionFormSpec.plainText(values, isAdmin)
            // text was built during this composition, so it reflects the answers as of the last
            // edit.
            OutlinedButton(onClick = { copy(context, text) }, modifier = Modifier.fillMaxWidth()) {
                Text("Copy all as text")
            }
            Spacer(Modifier.height(6.dp))
            // Counts required fields whose value is missing or only whitespace. A missing key
            // counts as "" through orEmpty. Example: a section with three required fields, one
            // blank, adds 1.
            val missingRequired = sections.sumOf { section ->
                section.fields.count { !it.optional && values[it.key].orEmpty().isBlank() }
            }
            if (missingRequired > 0) {
                Text(
                    "$missingRequired required field(s) are still empty.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            for ((title, rows) in AdmissionFormSpec.rows(values, isAdmin, false)) {
                Spacer(Modifier.height(10.dp))
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                for ((label, value) in rows) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { copy(context, value) }
                            .padding(vertical = 5.dp),
                    ) {
                        Text(
                            label,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            value,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    HorizontalDivider()
                }
            }
            Text("Tap a line to copy that value.",
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Each section is a card whose header toggles it and shows its own progress.
            sections.forEachIndexed { sectionIndex, section ->
                val progress = AdmissionFormSpec.progress(section, values)
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Column(Modifier.padding(12.dp)) {
                        // Tapping the header folds or unfolds the section.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Several sections can be open at once. For example, open {0},
                                    // tap section 2 gives {0, 2}, then tap section 0 gives {2}.
                                    val open = openSections.value
                                    openSections.value =
                                        if (sectionIndex in open) open - sectionIndex else open + sectionIndex
                                },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                section.title + if (section.adminOnly) "  (admin only)" else "",
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.SemiBold,
                            )
                            // Filled/required count of the section; highlighted once complete.
                            Text(
                                text = if (progress.total == 0) "" else "${progress.filled}/${progress.total}",
                                color = if (progress.filled == progress.total && progress.total > 0)
                                    MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.outline,
                            )
                        }
                        // Closed sections compose no editors, but their answers stay in the map
                        // and still count toward progress and saving.
                        if (sectionIndex in openSections.value) {
                            Spacer(Modifier.height(8.dp))
                            for (field in section.fields) FieldEditor(field, values)
                        }
                    }
                }
            }
        }

        // Shows the last error from save or print; a successful save attempt clears it.
        error.value?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        Spacer(Modifier.height(16.dp))
        // Saving validates through applyTo inside saveFormBody before anything is written.
        Button(
            onClick = { saveFormBody(enquiry, values, scope, error, app, onSaved) },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Save admission form") }

        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = {
                // The form must apply cleanly before a PDF is made; otherwise the error shows.
                val applied = AdmissionFormSpec.applyTo(enquiry, values)
                error.value = applied.error
                if (applied.entity != null) {
                    // Set before launching, so the button is disabled at once and a second tap
                    // cannot start another export.
                    printing.value = true
                    // Runs in the composition's scope, so leaving this screen cancels the export
                    // coroutine.
                    scope.launch { exportAdmissionForm(app, context, enquiry, values, isAdmin, printing, error) }
                }
            },
            enabled = !printing.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (printing.value) "Making the PDF…" else "Print the pre-filled form (PDF)") }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Draws one editor for a field according to its kind and writes changes straight into the shared
 * map, so the form recomposes. Kinds not matched below draw nothing.
 */
@Composable
fun FieldEditor(f: AdmissionFormSpec.Field, values: MutableMap<String, String>) {
    val v = values[f.key].orEmpty()
    when (f.kind) {
        AdmissionFormSpec.Kind.TEXT -> {
            OutlinedTextField(
                value = v,
                onValueChange = { values[f.key] = it },
                label = { Text(f.label) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(6.dp))
        }

        AdmissionFormSpec.Kind.DATE -> {
            DateField(f.label, v, { values[f.key] = it }, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(6.dp))
        }

        AdmissionFormSpec.Kind.YESNO -> {
            Text(f.label, style = MaterialTheme.typography.labelLarge)
            // Tapping the chip that is already selected clears the answer to "", so the question
            // can be left unanswered again.
            ChipRow(listOf("YES" to "Yes", "NO" to "No"),
                selected = { it == v }, onClick = { values[f.key] = if (v == it) "" else it })
            Spacer(Modifier.height(6.dp))
        }

        AdmissionFormSpec.Kind.GENDER -> {
            Text(f.label, style = MaterialTheme.typography.labelLarge)
            // Unlike yes/no, tapping the selected chip stores the same value again, so once chosen
            // a gender can be changed but not cleared.
            ChipRow(listOf("MALE" to "Male", "FEMALE" to "Female", "OTHER" to "Other"),
                selected = { it == v }, onClick = { values[f.key] = it })
            Spacer(Modifier.height(6.dp))
        }

        AdmissionFormSpec.Kind.CATEGORY -> {
            Text(f.label, style = MaterialTheme.typography.labelLarge)
            // The stored value is the chip's label itself, for example "OBC", and tapping it again
            // clears it.
            ChipRow(listOf("Gen", "SC", "ST", "OBC", "SEBC").map { it to it },
                selected = { it == v }, onClick = { values[f.key] = if (v == it) "" else it })
            Spacer(Modifier.height(6.dp))
        }

        AdmissionFormSpec.Kind.EXAMS -> {
            Text(f.label, style = MaterialTheme.typography.labelLarge)
            // Stored as comma-joined keys without spaces. An empty string splits to [""], which
            // the filter drops, giving an empty set.
            val picked = v.split(",").filter { it.isNotBlank() }.toSet()
            // Multi-select toggle. For example, "NEET,JEE" with JEE tapped becomes "NEET", and
            // then tapping OTHER gives "NEET,OTHER". Added keys go at the end because toSet keeps
            // insertion order.
            ChipRow(listOf("NEET" to "NEET", "JEE" to "JEE", "OTHER" to "Other"),
                selected = { it in picked },
                onClick = { key ->
                    val next = if (key in picked) picked - key else picked + key
                    values[f.key] = next.joinToString(",")
                })
            Spacer(Modifier.height(6.dp))
        }

        else -> {}
    }
}

/**
 * Draws one chip per option. The first item of each pair is the value passed to selected and
 * onClick; the second is the text shown.
 */
@Composable
fun ChipRow(
    options: List<Pair<String, String>>,
    selected: (String) -> Boolean,
    onClick: (String) -> Unit,
) {
    // Scrolls sideways so a long option list stays on one line instead of overflowing.
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        for ((value, label) in options) {
            FilterChip(selected = selected(value), onClick = { onClick(value) }, label = { Text(label) })
        }
    }
}

/** Validates the form and saves it; a form that does not apply shows its error instead. */
private fun saveFormBody(
    enquiry: EnquiryEntity,
    values: MutableMap<String, String>,
    scope: CoroutineScope,
    error: MutableState<String?>,
    app: SollelorApp,
    onSaved: () -> Unit,
) {
    // applyTo yields either an entity ready to save or an error message; the error shows and
    // nothing is written when no entity comes back.
    val applied = AdmissionFormSpec.applyTo(enquiry, values)
    val toSave = applied.entity
    if (toSave == null) {
        error.value = applied.error
        return
    }
    // Clears an error left from an earlier failed attempt before the write starts.
    error.value = null
    scope.launch {
        app.enquiryRepository.save(toSave)
        // Runs only after save returns, so navigation waits for the write to finish.
        onSaved()
    }
}

/**
 * Used both for "Copy all as text" and for single rows. It puts the text on the system clipboard
 * under the label "admission form" and shows a short toast.
 */
fun copy(context: Context, text: String) {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("admission form", text))
    Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
}
