/*
 * Shows one student's subjects and the exam list. The view model is built from the app's
 * repositories for the given student id. Its student, subject and exam flows become Compose state,
 * and those state holders go to StudentExamsListContent, which supplies the LazyColumn's content.
 * The small composables below each draw one piece of that list: header, subjects card, section
 * title, empty hint, exam card and footer. Two dialogs sit over the list. Delete is driven by
 * deleteExamTarget, a non-null exam meaning "confirm this one", and adding an exam is driven by
 * the adding flag.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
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
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate
import kotlinx.coroutines.flow.map

/** One student's subjects and the exams: open one to enter marks, add or delete exams, progress report. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentExamsScreen(navController: NavController, studentId: Long) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    // viewModel() returns the instance already held by this owner when there is one, so the
    // initializer, and the studentId it captures, only runs when none exists yet.
    val vm: StudentExamsViewModel = viewModel(
        factory = viewModelFactory { initializer { StudentExamsViewModel(app.studentRepository, app.examModuleRepository, studentId) } }
    )
    // The State holders themselves, not their values, are handed on, so the list content reads
    // them when it draws.
    val studentState = vm.student.collectAsState()
    val subjectsState = vm.subjects.collectAsState()
    // The exam list keeps deleted exams (marked isDeleted); they are left out here.
    val examsState = remember { vm.exams.map { list -> list.filter { !it.isDeleted } } }.collectAsState(emptyList())
    // Exams are shared by every student, so only an administrator adds or deletes them.
    val isAdmin = LocalIsAdmin.current
    // Kept as a MutableState object rather than a delegated var, so the cancel and confirm
    // handlers can clear it themselves.
    val deleteExamTarget = remember { mutableStateOf<ExamEntity?>(null) }
    var adding by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Exams") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    IconButton(onClick = { vm.progressReport(context) }) { Icon(Icons.Default.PictureAsPdf, contentDescription = "Progress report") }
                    if (isAdmin) IconButton(onClick = { adding = true }) { Icon(Icons.Default.Add, contentDescription = "Add exam") }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = StudentExamsListContent(studentState, subjectsState, navController, studentId, examsState, isAdmin, deleteExamTarget),
        )
    }

    // The dialog shows while a target is set. Cancel, dismiss and confirm each receive the same
    // holder, so each can clear the target and close the dialog.
    deleteExamTarget.value?.let { exam ->
        AlertDialog(
            onDismissRequest = StudentExamsDeleteCancel(deleteExamTarget),
            title = { Text("Delete ${exam.name}?") },
            text = { Text("The exam and its marks go for every student.") },
            confirmButton = { TextButton(onClick = StudentExamsDeleteConfirm(vm, exam, deleteExamTarget)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = StudentExamsDeleteCancel(deleteExamTarget)) { Text("Cancel") } },
        )
    }
    if (adding) {
        // Remembered inside the if block, so name and date leave composition when the dialog
        // closes and start empty on the next open.
        var name by remember { mutableStateOf("") }
        var date by remember { mutableStateOf("") }
        // Add stays disabled until the name has a non-blank character. The name is trimmed, but
        // the date is passed as typed and may be empty.
        AlertDialog(
            onDismissRequest = { adding = false },
            title = { Text("Add exam") },
            text = {
                Column {
                    OutlinedTextField(name, { name = it }, label = { Text("Exam name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    DateField("Exam date", date, { date = it }, Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                TextButton(enabled = name.isNotBlank(), onClick = { vm.addExam(name.trim(), date); adding = false }) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { adding = false }) { Text("Cancel") } },
        )
    }
}

@Composable
internal fun StudentExamsHeaderItem(studentState: State<*>) {
    // Returns without drawing anything while the state holds no StudentEntity, for example before
    // the first value arrives.
    val s = studentState.value as? StudentEntity ?: return
    // A blank roll number shows as "Roll -".
    Text("${s.studentName}  •  Roll ${s.rollNo.ifBlank { "-" }}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun StudentExamsSubjectsItem(subjectsState: State<*>, navController: NavController, studentId: Long) {
    // A value that is not a list gives an empty list, and elements that are not SubjectEntity are
    // dropped.
    val subjects = (subjectsState.value as? List<*>).orEmpty().filterIsInstance<SubjectEntity>()
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("Subjects", fontWeight = FontWeight.SemiBold)
            Text(
                if (subjects.isEmpty()) "No subjects assigned yet." else subjects.joinToString(", ") { it.name },
                style = MaterialTheme.typography.bodyMedium,
            )
            // Subjects are not edited here; the button only moves to the student's subject screen.
            TextButton(onClick = { navController.navigate(Routes.studentSubjects(studentId)) }) { Text("Assign subjects") }
        }
    }
}

@Composable
internal fun StudentExamsSectionTitle() {
    Text("Exams", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))
}

@Composable
internal fun StudentExamsEmptyItem(isAdmin: Boolean) {
    // The "+" hint appears only for administrators, because only they see the add button.
    EmptyState(if (isAdmin) "No exams yet. Add one with +." else "No exams yet.")
}

@Composable
internal fun StudentExamCard(exam: ExamEntity, onOpen: () -> Unit, onDelete: () -> Unit, canDelete: Boolean) {
    // The whole card opens the exam, locked or not; the lock is only shown as a label here.
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(exam.name, fontWeight = FontWeight.Medium)
                // No date line at all when examDate is blank.
                if (exam.examDate.isNotBlank()) {
                    Text(FlexibleDate.toDisplay(exam.examDate), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                }
                if (exam.locked) Text("Locked", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
            }
            // The delete icon appears only when canDelete is true; otherwise the row has just the
            // text column.
            if (canDelete) IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete exam") }
        }
    }
}

@Composable
internal fun StudentExamsFooterItem() {
    Text(
        "Tap an exam to enter this student's marks.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.outline,
    )
    // Leaves space after the last item at the bottom of the list.
    Spacer(Modifier.height(24.dp))
}
