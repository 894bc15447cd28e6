/*
 * Two Compose screens summarise school records for staff: a per-exam marks-entry tracker and a
 * weekly teacher workload view. Each screen reads one-off snapshots from the app's repositories
 * with first() inside a LaunchedEffect. It passes those snapshots to Insights helpers and renders
 * the returned rows as cards in a LazyColumn inside AppScaffold. Shared top-level helpers turn
 * class and stream ids into readable group labels. The tracker reloads whenever the selected exam
 * changes, while the workload screen loads once when it enters composition.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.Insights
import kotlinx.coroutines.flow.first

/**
 * Takes a single snapshot of each flow, so later edits to classes or streams are not picked up.
 * Returns (class names, stream names), each keyed by id; for duplicate ids, associate keeps the
 * last name.
 */
suspend fun groupNames(app: com.sollelor.juniorcollege.SollelorApp):
        Pair<Map<Long, String>, Map<Long, String>> =
    app.masterRepository.classes().first().associate { it.id to it.name } to
        app.masterRepository.allStreams().first().associate { it.id to it.name }

/**
 * Null ids and ids missing from the maps are dropped. For example, class "XI" with stream
 * "Science" gives "XI Science", class only gives "XI", and neither gives "".
 */
fun groupLabel(classId: Long?, streamId: Long?, classNames: Map<Long, String>, streamNames: Map<Long, String>) =
    listOfNotNull(classId?.let { classNames[it] }, streamId?.let { streamNames[it] }).joinToString(" ")

/**
 * Short Toast, passed as the message callback when sharing the CSV export.
 */
fun toast(context: Context, msg: String) =
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/** Builds marks-progress rows for one exam. */
suspend fun buildTracker(app: com.sollelor.juniorcollege.SollelorApp, examId: Long): List<Insights.TrackerRow> {
    // An unknown exam id yields no rows instead of an error.
    val exam = app.examModuleRepository.getExam(examId) ?: return emptyList()
    val (cn, sn) = groupNames(app)
    // A null class, stream or batch on the exam acts as a wildcard. An exam with only classId set
    // therefore covers every active student of that class, across all streams and batches.
    val students = app.studentRepository.observeAllActive().first().filter {
        (exam.classId == null || it.classId == exam.classId) &&
            (exam.streamId == null || it.streamId == exam.streamId) &&
            (exam.batchId == null || it.batchId == exam.batchId)
    }
    val nameById = app.examModuleRepository.getSubjects().associate { it.id to it.name }
    // Subject ids absent from getSubjects() are dropped, and students without any subject rows get
    // no map entry.
    val subsByStudent = app.examModuleRepository.allStudentSubjects()
        .groupBy { it.studentId }
        .mapValues { (_, v) -> v.mapNotNull { nameById[it.subjectId] } }
    // Each entered mark becomes "studentId|subject" with the subject trimmed and lowercased. This
    // means " Physics" and "physics" match, and duplicate lines collapse into one key.
    val entered = app.examModuleRepository.getExamMarkLines(examId)
        .map { "${it.studentId}|${it.subjectName.trim().lowercase()}" }.toSet()
    // Staff ids missing here become an empty teacher name below.
    val staffName = app.staffRepository.observeAll().first().associate { it.id to it.name }
    // Only live timetable entries that have a staffId are included. The group key is built with
    // the same "classId|streamId" interpolation as the student key below, so null ids appear as
    // "null" in both.
    val teachers = Insights.teacherMap(
        app.timetableRepository.observeEntries().first()
            .filter { !it.isDeleted && it.staffId != null }
            .map { Triple("${it.classId}|${it.streamId}", it.subject, staffName[it.staffId] ?: "") }
    )
    // Students are grouped by the raw id string; groupLabel is only the display text for that
    // group.
    return Insights.marksProgress(
        students.map { Insights.TrackerStudent(it.id, "${it.classId}|${it.streamId}", groupLabel(it.classId, it.streamId, cn, sn)) },
        subsByStudent, entered, teachers
    )
}

@Composable
fun MarksTrackerScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as com.sollelor.juniorcollege.SollelorApp
    val examsState = app.examModuleRepository.observeExams().collectAsState(initial = emptyList())
    val exams by examsState
    // The State objects themselves are kept, not only their delegated values, because
    // MarksTrackerItemContent receives them directly.
    val examIdState = remember { mutableStateOf<Long?>(null) }
    var examId by examIdState
    val onlyIncompleteState = remember { mutableStateOf(true) }
    val onlyIncomplete by onlyIncompleteState
    val rowsState = remember { mutableStateOf<List<Insights.TrackerRow>?>(null) }
    var rows by rowsState
    // Picks the first exam only while nothing is selected, so a user's choice survives later
    // emissions of the exam list.
    LaunchedEffect(exams) { if (examId == null) examId = exams.firstOrNull()?.id }
    // Rows are cleared first so the count line stays hidden during loading. A new examId restarts
    // this effect, and any exception from buildTracker becomes an empty list.
    LaunchedEffect(examId) { rows = null; examId?.let { rows = runCatching { buildTracker(app, it) }.getOrDefault(emptyList()) } }
    val all = rows ?: emptyList()
    // The filter starts on, so rows with missing <= 0 are hidden until toggled off.
    val shown = if (onlyIncomplete) all.filter { r -> r.missing > 0 } else all
    // Empty when the selected exam is not in the list; it feeds the export file name.
    val examName = exams.firstOrNull { it.id == examId }?.name ?: ""

    AppScaffold(navController, "Marks Entry Tracker", "marks_tracker", userName, onLogout) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                with(MarksTrackerItemContent(all, examsState, examIdState, onlyIncompleteState, rowsState, examName, context)) { Content() }
            }
            item {
                // The export uses all rows, not the filtered list. "Complete" is "Yes" when
                // missing <= 0, the same rule as the card status.
                OutlinedButton(
                    enabled = all.isNotEmpty(),
                    onClick = { executeShareCsv(context, safeName("marks_tracker_$examName") + ".csv", Exporter.csv(
                        listOf("Class", "Subject", "Teacher", "Entered", "Total", "Missing", "Complete"),
                        all.map { listOf(it.groupLabel, it.subject, it.teachers.joinToString("; "), it.entered.toString(), it.expected.toString(), it.missing.toString(), if (it.missing <= 0) "Yes" else "No") }
                    ), { m -> context.startActivity(m) }, { m -> toast(context, m) }) },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Export CSV") }
            }
            // Shown only after a load has finished, even if the result is empty.
            if (rows != null) item { Text("${shown.size} of ${all.size} class-subject lists shown", style = MaterialTheme.typography.bodySmall) }
            // The key joins label and subject so cards keep their identity when the filter is
            // toggled.
            items(shown, key = { "${it.groupLabel}|${it.subject}" }) { r ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${r.groupLabel} · ${r.subject}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Text(r.teachers.joinToString(", ").ifBlank { "No teacher in the timetable" }, style = MaterialTheme.typography.labelSmall)
                        LinearProgressIndicator(progress = MarksTrackerRowFraction(r), modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp))
                        Text("${r.entered}/${r.expected} marks entered · ${r.missing} missing", style = MaterialTheme.typography.bodyMedium)
                        Text(if (r.missing <= 0) "Complete" else "Incomplete", color = if (r.missing <= 0) StatusColors.good else StatusColors.bad)
                    }
                }
            }
        }
    }
}

@Composable
fun TeacherWorkloadScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val app = LocalContext.current.applicationContext as com.sollelor.juniorcollege.SollelorApp
    // A null value means not loaded yet, and the counters below stay 0 until the effect finishes.
    var rows by remember { mutableStateOf<List<Insights.WorkloadRow>?>(null) }
    var periodsPerDay by remember { mutableStateOf(0) }
    var unassigned by remember { mutableStateOf(0) }
    LaunchedEffect(Unit) {
        val (cn, sn) = groupNames(app)
        val entries = app.timetableRepository.observeEntries().first().filter { !it.isDeleted }
        // Counts non-deleted periods as the daily period count.
        periodsPerDay = app.timetableRepository.observePeriods().first().count { !it.isDeleted }
        // Counts entries that have a subject but no staffId on the entry itself.
        unassigned = entries.count { it.staffId == null && it.subject.isNotBlank() }
        // Only active, non-deleted staff are passed to the workload computation, as (id, name)
        // pairs.
        val staff = app.staffRepository.observeAll().first().filter { it.isActive && !it.isDeleted }.map { it.id to it.name }
        // Entries whose teachers() list is empty still produce one slot, with a null staff id.
        val slots = entries.flatMap { e ->
            // Co-teaching credits every assigned teacher with the period.
            e.teachers().ifEmpty { listOf(null) }.map { sid ->
                Insights.Slot(e.day, e.period, sid, groupLabel(e.classId, e.streamId, cn, sn), e.subject)
            }
        }
        rows = Insights.workload(slots, staff, periodsPerDay)
    }
    AppScaffold(navController, "Teacher Workload", "teacher_workload", userName, onLogout) { inner ->
        LazyColumn(Modifier.padding(inner).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Reads "0 periods/day" until loading completes.
            item { Text("Based on $periodsPerDay periods/day", style = MaterialTheme.typography.bodySmall) }
            if (unassigned > 0) item { Text("$unassigned slots have no teacher assigned.", color = StatusColors.warn) }
            // One card per workload row, keyed by staffId.
            items(rows ?: emptyList(), key = { it.staffId }) { r ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(r.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Text("${r.total} periods · up to ${r.maxInDay} a day · ${r.subjects.size} subject(s)", style = MaterialTheme.typography.bodyMedium)
                        Text(r.classes.joinToString(", "), style = MaterialTheme.typography.labelSmall)
                        if (r.free > 0) Text("Free periods in the week: ${r.free}", color = StatusColors.good)
                        // The flag appears when the busiest day has more than 8 periods, so 9
                        // triggers it and 8 does not.
                        if (r.maxInDay > 8) Text("Overloaded (max 8 periods/day)", color = StatusColors.bad)
                        // Applies only when free is exactly 0 and some periods exist. A teacher
                        // with total 40 and free 0 gets this line, while one with total 0 does
                        // not.
                        if (r.free == 0 && r.total > 0) Text("Fully booked every working day – no free slots", color = StatusColors.bad)
                    }
                }
            }
        }
    }
}
