/*
 * Shows and edits one student's marks for one exam, keeps live totals, and builds a plain-text
 * mark sheet to share. The screen reads all of its state from StudentExamMarksViewModel flows.
 * Each edit goes back through vm.update, keyed by subject id, and is stored only when vm.save()
 * runs. Totals are recomputed on every recomposition from subjects and inputs. The same numbers
 * feed both the on-screen summary and markSheetText, which formats them with trimNum and picks the
 * result line with division. When the view model reports locked, every input and the save button
 * are disabled.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentExamMarksScreen(navController: NavController, studentId: Long, examId: Long, userName: String = "User") {
    val context = LocalContext.current
    // This assumes the application class is SollelorApp; any other class makes the cast throw.
    val app = context.applicationContext as SollelorApp
    // The initializer runs only when no instance exists yet in the current ViewModelStoreOwner, so
    // userName, studentId and examId are captured when the view model is first created.
    val vm: StudentExamMarksViewModel = viewModel(
        factory = viewModelFactory { initializer { StudentExamMarksViewModel(app.studentRepository, app.examModuleRepository, app.masterRepository, app.auditRepository, userName, studentId, examId) } }
    )
    val student by vm.student.collectAsState()
    val classStream by vm.classStream.collectAsState()
    val subjects by vm.subjects.collectAsState()
    val examName by vm.examName.collectAsState()
    val inputs by vm.inputs.collectAsState()
    val savedMessage by vm.savedMessage.collectAsState()
    val college by vm.college.collectAsState()
    val locked by vm.locked.collectAsState()
    val isAdmin = LocalIsAdmin.current
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message: showSnackbar suspends until the snackbar is dismissed, and clearing
    // afterwards resets the flow to null so an identical later message changes the key and shows
    // again.
    LaunchedEffect(savedMessage) { savedMessage?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    // A subject with no entry in inputs uses a fresh MarkInput(). Absent subjects and marks that
    // do not parse both add 0. For example, "45" of "100" plus an absent subject out of "50" gives
    // obtained 45.0.
    val obtained = subjects.sumOf { (inputs[it.id] ?: MarkInput()).let { m -> if (m.absent) 0.0 else m.marks.toDoubleOrNull() ?: 0.0 } }
    // Absent subjects still add their maximum, and a blank or unparseable max counts as 100. In
    // the example above, maxTotal is 150.0 and percent is 30.0.
    val maxTotal = subjects.sumOf { (inputs[it.id] ?: MarkInput()).max.toDoubleOrNull() ?: 100.0 }
    // Guards the division, since maxTotal is 0 when there are no subjects or when the max fields
    // parse to values summing to zero.
    val percent = if (maxTotal > 0) obtained * 100.0 / maxTotal else 0.0

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Mark Sheet", fontWeight = FontWeight.Bold)
                        if (examName.isNotBlank()) {
                            Text(examName, fontSize = 11.sp)
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) { Text("←") }
                },
                actions = {
                    Text("Total $obtained / $maxTotal  ${"%.1f".format(percent)}%", fontSize = 12.sp, modifier = Modifier.padding(end = 8.dp))
                    IconButton(onClick = {
                        ContactActions.shareText(
                            context,
                            "Mark Sheet - ${college.first}\n\n" + markSheetText(student, classStream, examName, subjects, inputs, obtained, maxTotal, percent)
                        )
                    }) { Text("📤", fontWeight = FontWeight.Bold) }
                },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Until the student loads, the value is null and the name/roll header is skipped.
            student?.let { s ->
                Text(s.studentName + "  \u2022  Roll " + s.rollNo, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
            }

            // With no subjects the whole entry area, including the save button, is replaced by
            // this message.
            if (subjects.isEmpty()) {
                Text("No subjects assigned. Assign subjects from the Exam Section screen first.", color = MaterialTheme.colorScheme.error)
            } else {
                // Locking is decided by the view model. Here it only shows the banner and sets
                // enabled = false on the checkboxes, text fields and save button.
                if (locked) {
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.errorContainer
                    ) {
                        Row(
                            Modifier.padding(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Icon(Icons.Filled.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
                            Text("Marks are locked. Only an admin can edit or change them.", color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }

                subjects.forEach { subject ->
                    val input = inputs[subject.id] ?: MarkInput()
                    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(subject.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Each control sends a transform of the current MarkInput
                                    // rather than a full value, so only the touched field changes.
                                    Checkbox(checked = input.absent, onCheckedChange = { vm.update(subject.id) { i -> i.copy(absent = it) } }, enabled = !locked)
                                    Text("Absent", style = MaterialTheme.typography.bodySmall)
                                }
                            }
                            // Ticking Absent hides the fields but keeps their text in the input,
                            // so unticking restores what was typed. The totals ignore it while
                            // absent.
                            if (!input.absent) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                    // The Decimal keyboard is only a hint, so any text can be
                                    // entered. Text that does not parse counts as 0 in the totals
                                    // and the sheet.
                                    OutlinedTextField(value = input.marks, onValueChange = { vm.update(subject.id) { i -> i.copy(marks = it) } }, label = { Text("Marks") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), enabled = !locked, modifier = Modifier.weight(1f))
                                    Text("/")
                                    OutlinedTextField(value = input.max, onValueChange = { vm.update(subject.id) { i -> i.copy(max = it) } }, label = { Text("Max") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), enabled = !locked, modifier = Modifier.weight(1f))
                                }
                                val value = input.marks.toDoubleOrNull()
                                val max = input.max.toDoubleOrNull()
                                // The check runs only when both fields parse. It is a warning
                                // alone: the save button's enabled state depends only on locked.
                                if (value != null && max != null && value > max) {
                                    Text("⚠️ Marks cannot exceed maximum marks.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(12.dp))
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Obtained: $obtained / $maxTotal")
                        Text("Percentage: ${"%.1f".format(percent)}%", fontWeight = FontWeight.Bold)
                    }
                }

                Spacer(Modifier.height(16.dp))
                Button(onClick = { vm.save() }, modifier = Modifier.fillMaxWidth(), enabled = !locked) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Save, null)
                        Spacer(Modifier.size(4.dp))
                        Text("Save Marks")
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Drops a zero fraction: 45.0 gives "45" and 45.5 gives "45.5". Values whose toLong result
 * differs, such as NaN, fall through to toString().
 */
fun trimNum(v: Double): String = if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

/**
 * The bounds are inclusive and checked from the highest down. Percent arrives unrounded, so 59.96
 * displays as "60.0%" but falls under Second Division, while exactly 33.0 is Third Division.
 */
fun division(percent: Double): String = when {
    percent >= 60 -> "First Division"
    percent >= 45 -> "Second Division"
    percent >= 33 -> "Third Division"
    else -> "Fail"
}

/**
 * Builds a fixed-width layout meant for monospaced display. obtained, maxTotal and percent are
 * printed as given, so callers must compute them from the same subjects and inputs, as the screen
 * does.
 */
fun markSheetText(
    student: StudentEntity?, classStream: String, examName: String,
    subjects: List<SubjectEntity>, inputs: Map<Long, MarkInput>, obtained: Double, maxTotal: Double, percent: Double
): String {
    val sb = StringBuilder()
    val line = "-".repeat(46)
    sb.appendLine("        ACME ACADEMY")
    sb.appendLine("                   MARK SHEET")
    sb.appendLine(line)
    sb.appendLine("Exam    : $examName")
    // A null student prints "-" for the name, roll number and admission number instead of failing.
    sb.appendLine("Student : ${student?.studentName ?: "-"}")
    sb.appendLine("Roll No : ${student?.rollNo ?: "-"}    Adm No : ${student?.admissionNo ?: "-"}")
    // The class line is omitted entirely when the value is blank, so the header can have one line
    // fewer.
    if (classStream.isNotBlank()) sb.appendLine("Class   : $classStream")
    sb.appendLine(line)
    sb.appendLine("Subject                       Marks      Out of")
    sb.appendLine(line)
    subjects.forEach { subject ->
        val input = inputs[subject.id] ?: MarkInput()
        // Mirrors the screen totals: absent prints ABSENT, and marks that do not parse print 0.
        val mk = if (input.absent) "ABSENT" else trimNum(input.marks.toDoubleOrNull() ?: 0.0)
        val mx = trimNum(input.max.toDoubleOrNull() ?: 100.0)
        // Truncating names to 28 characters and padding to 29 always leaves at least one space
        // before the marks column. padEnd never truncates, so a marks value longer than 11
        // characters shifts the "Out of" column.
        sb.append(subject.name.take(28).padEnd(29)); sb.append(mk.padEnd(11)); sb.appendLine(mx)
    }
    sb.appendLine(line)
    // The total row uses the same 29/11 column widths as the subject rows so the figures line up
    // under their headers.
    sb.appendLine("TOTAL".padEnd(29) + trimNum(obtained).padEnd(11) + trimNum(maxTotal))
    sb.appendLine("PERCENTAGE".padEnd(29) + "%.1f".format(percent) + "%")
    // The result comes from the unrounded percent, so it can differ from what the one-decimal
    // percentage line suggests near a threshold.
    sb.appendLine("RESULT".padEnd(29) + division(percent))
    sb.appendLine(line)
    // The two blank lines leave space above the signature rules.
    sb.appendLine(); sb.appendLine(); sb.appendLine("____________________        ____________________")
    sb.appendLine("  Class Teacher                   Principal")
    return sb.toString()
}
