/*
 * Builds the marks-entry screen by getting a ClassMarksEntryViewModel wired to the app's
 * repositories, turning its state flows into Compose state, and drawing exam, class, stream and
 * subject dropdowns above a per-student grid. User actions all go to the view model through
 * setExam, setClass, setStream, setSubject, updateRow, save and clearMessage. The screen's own
 * state is only the snackbar host, the scroll state and the derived subject list. The locked flag
 * disables the marks, absent, max and save controls, and an empty rows list hides the grid
 * entirely. examLabel builds dropdown captions, and numStr prints a double without a trailing
 * ".0".
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.initializer
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate
import java.util.Locale

/**
 * Teacher-facing marks entry: Exam → Class → Stream → Subject, then a student grid.
 * Once a year is promoted, its exam's marks are read-only here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClassMarksEntryScreen(navController: NavController, userName: String = "User") {
    // The cast fails with ClassCastException unless the application class is SollelorApp, which is
    // the class that holds the repositories passed below.
    val app = LocalContext.current.applicationContext as SollelorApp
    // The initializer runs only when this owner's ViewModelStore has no such view model yet, so
    // userName is captured at first creation and later recompositions with a different name do not
    // reach the view model.
    val vm: ClassMarksEntryViewModel = viewModel(factory = viewModelFactory {
        initializer {
            ClassMarksEntryViewModel(
                app.studentRepository, app.examModuleRepository, app.masterRepository,
                app.auditRepository, userName
            )
        }
    })
    // Each collectAsState subscribes while this composable is in composition, and any emission
    // triggers a recomposition of the parts that read it.
    val exams by vm.exams.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val subjects by vm.allSubjects.collectAsState()
    val examId by vm.examId.collectAsState()
    val classId by vm.classId.collectAsState()
    val streamId by vm.streamId.collectAsState()
    val subjectId by vm.subjectId.collectAsState()
    val rows by vm.rows.collectAsState()
    val inputs by vm.inputs.collectAsState()
    val message by vm.message.collectAsState()
    val locked by vm.locked.collectAsState()
    val yearLocked by vm.yearLocked.collectAsState()
    val otherClass by vm.otherClass.collectAsState()
    LocalIsAdmin.current
    val snackbars = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed or times out, so clearMessage runs
    // only afterwards. If message changes meanwhile, the effect is cancelled and restarted, and
    // clearMessage for the earlier message is skipped.
    LaunchedEffect(message) {
        message?.let { snackbars.showSnackbar(it); vm.clearMessage() }
    }

    // Subjects offered depend on whether the chosen stream is a science or commerce one.
    val filteredSubjects = remember(streamId, streams, subjects) {
        // Locale.ROOT keeps the lowercase mapping independent of the device language. A missing or
        // unmatched streamId gives an empty name, which falls to the empty branch.
        val streamName = (streams.firstOrNull { it.id == streamId }?.name ?: "").lowercase(Locale.ROOT)
        // Branches are tested in order, so a name containing both words counts as science. Any
        // other name leaves the Subject dropdown with nothing to offer.
        when {
            streamName.contains("science") -> subjects.filter { it.stream == "SCIENCE" }
            streamName.contains("commerce") -> subjects.filter { it.stream == "COMMERCE" }
            else -> emptyList()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Enter Marks") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = sollelorTopBarColors())
        },
        snackbarHost = { SnackbarHost(snackbars) }
    ) { pad ->
        Column(
            Modifier
                .padding(pad).fillMaxSize()
                .verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // Choosing an exam also refreshes its lock state and takes over its class and stream.
            LabeledDropdown(
                "Exam", exams, examId, { it.id }, { ex -> examLabel(ex, classes, streams) },
                { vm.setExam(it) }, Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                LabeledDropdown("Class", classes, classId, { it.id }, { it.name },
                    { vm.setClass(it) }, Modifier.weight(1f))
                LabeledDropdown("Stream", streams, streamId, { it.id }, { it.name },
                    { vm.setStream(it) }, Modifier.weight(1f))
            }
            Spacer(Modifier.height(8.dp))
            LabeledDropdown("Subject", filteredSubjects, subjectId, { it.id }, { it.name },
                { vm.setSubject(it) }, Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp)); HorizontalDivider(); Spacer(Modifier.height(8.dp))

            // locked alone decides read-only mode, while yearLocked only picks which explanation
            // text is shown.
            if (locked) {
                Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.errorContainer) {
                    Text(
                        if (yearLocked)
                            "This old exam's year is closed (promotion done) — marks here are read-only. Superadmin can unlock via Unlock History."
                        else "This exam is locked — marks here are read-only.",
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Spacer(Modifier.height(8.dp))
            }
            // Shown whenever the view model reports a non-null otherClass. It is a warning only
            // and does not disable anything.
            otherClass?.let { real ->
                Text(
                    "Note: this exam is set for $real. Check you picked the right exam.",
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(8.dp))
            }

            // With no rows, the grid, the max field and the Save button are all hidden, so save
            // cannot be triggered from this screen.
            if (rows.isEmpty()) {
                Text("Pick an exam, class, stream and subject.",
                    color = MaterialTheme.colorScheme.outline)
            } else {
                Text("${rows.size} student(s)", color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(4.dp))
                rows.forEach { r ->
                    val inp = inputs[r.studentId] ?: GridInput()
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Column(Modifier.weight(1.6f)) {
                            Text(r.name, fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodyMedium)
                            Text("Roll ${r.rollNo}", color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.labelSmall)
                        }
                        // KeyboardType.Number only picks the keyboard layout and does not filter
                        // text, so any typed characters reach updateRow unchanged.
                        OutlinedTextField(
                            value = inp.marks, onValueChange = { v -> vm.updateRow(r.studentId) { it.copy(marks = v) } },
                            modifier = Modifier.weight(1f), enabled = !inp.absent && !locked,
                            label = { Text("Marks") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )
                        // The toggle reads the stored value passed to the lambda, not the inp
                        // captured at composition, so two quick taps flip it twice.
                        FilterChip(selected = inp.absent, onClick = { vm.updateRow(r.studentId) { it.copy(absent = !it.absent) } },
                            label = { Text("AB") }, enabled = !locked)
                    }
                    HorizontalDivider()
                }
                Spacer(Modifier.height(16.dp))
                // The box shows the max of whichever entry the inputs map yields first, or "100"
                // when inputs is empty.
                val maxBoxVal = inputs.values.firstOrNull()?.max ?: "100"
                OutlinedTextField(
                    value = maxBoxVal,
                    onValueChange = { v -> rows.forEach { vm.updateRow(it.studentId) { g -> g.copy(max = v) } } },
                    modifier = Modifier.fillMaxWidth(), enabled = !locked,
                    label = { Text("Max marks") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { vm.save() }, modifier = Modifier.fillMaxWidth(),
                    enabled = !locked
                ) { Text("Save Marks") }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Builds "name — date · class stream". For example, an exam "Midterm" with a date, class "XI" and
 * stream "Science" that is locked gives "Midterm — <date> · XI Science 🔒". Here the date is
 * whatever FlexibleDate.toDisplay returns for examDate.
 */
fun examLabel(ex: ExamEntity, classes: List<ClassEntity>, streams: List<StreamEntity>): String {
    val cls = classes.firstOrNull { it.id == ex.classId }?.name
    val str = streams.firstOrNull { it.id == ex.streamId }?.name
    // An id that matches no class or stream becomes null and is dropped, so grp is "" when neither
    // matches.
    val grp = listOfNotNull(cls, str).joinToString(" ")
    val extra = listOf(
        if (ex.examDate.isBlank()) "" else FlexibleDate.toDisplay(ex.examDate), grp
    ).filter { it.isNotBlank() }.joinToString(" · ")
    // With no date and no matched group, extra is empty and the caption is just the name, plus the
    // lock mark if locked.
    return ex.name + (if (extra.isNotEmpty()) " — $extra" else "") +
        (if (ex.locked) " 🔒" else "")
}

/**
 * 90.0 gives "90" and 87.5 gives "87.5". Values beyond Long range, such as 1e20, clamp in toLong,
 * fail the equality test and print as "1.0E20". NaN also fails the test and prints "NaN".
 */
fun numStr(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()
