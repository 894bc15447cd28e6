/*
 * Holds two office screens and small helpers shared across the office package. The lesson log
 * screen filters timetable entries to the day of the chosen date and pairs each with its logged
 * lesson through lessonLogOf. It writes topics back through the office repository, and in coverage
 * mode it instead summarises every logged lesson with OfficeLogic.coverage. The invigilation
 * screen gathers exam dates, rooms, active staff and approved leave. It recomputes the whole duty
 * chart with OfficeLogic.invigilation on each recomposition, and the chart can go to a PDF or a
 * text share.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.LeaveStatus
import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic
import com.sollelor.juniorcollege.util.TimetableLogic
import java.time.LocalDate
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Shows msg as a short Android toast; the screens in this package use it to confirm saves and
 * report failures.
 */
fun toast(context: Context, msg: String) =
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/** Today as yyyy-MM-dd. */
fun todayIso(): String = LocalDate.now().toString()

/** A yyyy-MM-dd date moved by [days]; text that is no such date comes back unchanged. */
fun shiftDate(date: String, days: Int): String =
    runCatching { LocalDate.parse(date).plusDays(days.toLong()).toString() }.getOrDefault(date)

/** The lesson logged for timetable period [e] on [date], if any. */
internal fun lessonLogOf(logs: List<LessonLogEntity>, date: String, e: TimetableEntryEntity): LessonLogEntity? =
    logs.firstOrNull {
        // Matches on date, class, stream, section and period, but not on subject; if several logs
        // match, the first in the list wins.
        it.date == date && it.classId == e.classId && it.streamId == e.streamId &&
            it.sectionId == e.sectionId && it.period == e.period
    }

/**
 * Lesson log: for a day, each timetable period with the topic taught (tap to note it), previous
 * and next day; the coverage view sums the logged lessons per class and subject.
 */
@Composable
fun LessonLogScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val entries by app.timetableRepository.observeEntries().collectAsState(emptyList())
    val logs = app.officeRepository.observeLessons().collectAsState(emptyList())
    val classes by app.masterRepository.classes().collectAsState(emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(emptyList())
    val sections by app.masterRepository.sections().collectAsState(emptyList())
    val coverageMode = remember { mutableStateOf(false) }
    val date = remember { mutableStateOf(todayIso()) }
    val editing = remember { mutableStateOf<TimetableEntryEntity?>(null) }

    // These id-to-name maps label class groups; an id missing from its map is left out of the
    // label.
    val cN = classes.associate { it.id to it.name }
    val sN = streams.associate { it.id to it.name }
    val secN = sections.associate { it.id to it.name }
    // The label joins the class, stream and section names, with the section prefixed; for example,
    // names XI, Science and A give XI Science Sec A.
    fun group(c: Long, s: Long, sec: Long) = listOfNotNull(cN[c], sN[s], secN[sec]?.let { "Sec $it" }).joinToString(" ")
    val day = TimetableLogic.dayOf(date.value)
    // Keeps non-deleted timetable entries whose day equals the chosen date's day, ordered by group
    // label and then by period.
    val todays = entries.filter { !it.isDeleted && it.day == day }
        .sortedWith(compareBy({ group(it.classId, it.streamId, it.sectionId) }, { it.period }))

    AppScaffold(navController, "Lesson Log", "lesson_log", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The first item comes from LessonLogItem, which is handed today's periods, the day,
            // and the mode, date and log states.
            item { LessonLogItem(todays, day, coverageMode, date, logs).invoke(this) }
            if (coverageMode.value) {
                // Coverage is built from every logged lesson, not only those on the chosen date.
                // Each log is keyed by its class, stream and section ids joined with | and carries
                // the readable label for display.
                val coverage = OfficeLogic.coverage(logs.value.map {
                    OfficeLogic.LessonEntry(it.date, "${it.classId}|${it.streamId}|${it.sectionId}",
                        group(it.classId, it.streamId, it.sectionId), it.subject, it.topic)
                })
                // With no logs only this message shows, since the coverage list adds no items.
                if (coverage.isEmpty()) item { Text("No lessons logged yet.", color = MaterialTheme.colorScheme.outline) }
                items(coverage) { c ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text("${c.groupLabel} — ${c.subject.ifBlank { "No subject" }}", fontWeight = FontWeight.SemiBold)
                            Text("${c.lessons} lesson(s) · last ${FlexibleDate.toDisplay(c.lastDate)}: ${c.lastTopic}",
                                style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            } else {
                // Items are keyed by timetable entry id, and each card looks up its log for the
                // chosen date.
                items(todays, key = { it.id }) { e ->
                    val log = lessonLogOf(logs.value, date.value, e)
                    // The click handler comes from OpenLessonLogEditor, given this entry and the
                    // editing state that drives the dialog below.
                    Card(Modifier.fillMaxWidth().clickable(onClick = OpenLessonLogEditor(e, editing))) {
                        Column(Modifier.padding(12.dp)) {
                            Text("P${e.period} · ${group(e.classId, e.streamId, e.sectionId)} · ${e.subject}", fontWeight = FontWeight.SemiBold)
                            // A missing log and a blank topic both show as not logged, in the
                            // outline colour.
                            Text(
                                log?.topic?.takeIf { it.isNotBlank() } ?: "Not logged yet",
                                color = if (log?.topic.isNullOrBlank()) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }

    // The editor shows while editing holds an entry, and it finds that entry's log for the current
    // date the same way the list does.
    editing.value?.let { e ->
        val log = lessonLogOf(logs.value, date.value, e)
        // Keyed by entry id and date, so if either changes while the dialog stays composed, the
        // text restarts from that log's topic.
        var topic by remember(e.id, date.value) { mutableStateOf(log?.topic.orEmpty()) }
        AlertDialog(
            onDismissRequest = { editing.value = null },
            confirmButton = {
                TextButton(onClick = {
                    val d = date.value
                    scope.launch {
                        // An existing log is copied with the trimmed topic and keeps its other
                        // fields. Otherwise a new log is made for this date and period, with the
                        // entry's first teacher as staff (null when there is none). The dialog
                        // closes at once, while the toast waits for saveLesson to return.
                        app.officeRepository.saveLesson(
                            log?.copy(topic = topic.trim()) ?: LessonLogEntity(
                                date = d, classId = e.classId, streamId = e.streamId, period = e.period,
                                subject = e.subject, staffId = e.teachers().firstOrNull(), topic = topic.trim(),
                                sectionId = e.sectionId, createdBy = userName,
                            ),
                        )
                        toast(context, "Lesson saved")
                    }
                    editing.value = null
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { editing.value = null }) { Text("Cancel") } },
            title = { Text("P${e.period} · ${e.subject} — ${FlexibleDate.toDisplay(date.value)}") },
            text = {
                OutlinedTextField(topic, { topic = it }, label = { Text("Topic taught") }, minLines = 2, modifier = Modifier.fillMaxWidth())
            },
        )
    }
}

/**
 * Invigilation duties for an exam: its dates (from the exam schedule, plus any added here),
 * sittings a day, rooms and invigilators a room, shared fairly among the active staff; staff on
 * approved leave that day are skipped. The chart goes out as a PDF or as text.
 */
@Composable
fun InvigilationScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val exams by app.examModuleRepository.observeExams().collectAsState(emptyList())
    val rooms by app.examRoomRepository.observeAll().collectAsState(emptyList())
    val staff by app.staffRepository.observeAll().collectAsState(emptyList())
    val leaves by app.officeRepository.observeLeaves().collectAsState(emptyList())
    var examId by remember { mutableStateOf<Long?>(null) }
    // A new schedule flow is made whenever examId changes; with no exam chosen, an empty list is
    // used.
    val schedule by remember(examId) {
        examId?.let { app.examModuleRepository.observeSchedule(it) } ?: flowOf(emptyList())
    }.collectAsState(emptyList())
    // These are dates added by hand on top of the schedule; choosing another exam clears them.
    var extraDates by remember { mutableStateOf(listOf<String>()) }
    var roomText by remember { mutableStateOf("") }
    // Sittings a day are 1 or 2 and invigilators per room are 1 to 3, as offered by the chips
    // below.
    var sessions by remember { mutableStateOf(1) }
    var perRoom by remember { mutableStateOf(2) }

    // Falls back to Exam for titles when no exam is chosen or the chosen one is not in the list.
    val examName = exams.firstOrNull { it.id == examId }?.name ?: "Exam"
    // Schedule dates and hand-added ones are merged, with blanks dropped and duplicates removed.
    // Sorting the yyyy-MM-dd text puts them in calendar order, and adding a date already on the
    // schedule changes nothing.
    val dates = (schedule.map { it.examDate } + extraDates).filter { it.isNotBlank() }.distinct().sorted()
    // Typed rooms are split on commas, trimmed and stripped of blanks, so R1, , R2 gives R1 and
    // R2. If nothing is left, every non-deleted exam room is used.
    val roomNames = roomText.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        .ifEmpty { rooms.filter { !it.isDeleted }.map { it.name } }
    // Only active, non-deleted staff can be given duties; they are listed as id and name pairs.
    val team = staff.filter { it.isActive && !it.isDeleted }.map { it.id to it.name }
    // For each approved leave with a staff id, every exam date inside its from-to range becomes a
    // staffId|date key. The range test compares the date text, which follows calendar order for
    // yyyy-MM-dd. For example, a leave for staff 7 covering the second and third exam dates gives
    // keys for 7 with those two dates.
    val away = leaves.filter { it.status == LeaveStatus.APPROVED && it.staffId != null }
        .flatMap { l -> dates.filter { it in l.fromDate..l.toDate }.map { "${l.staffId}|$it" } }.toSet()
    // The duties and the per-staff totals are recomputed from these inputs on every recomposition.
    val (duties, totals) = OfficeLogic.invigilation(dates, sessions, roomNames, perRoom, team, away)
    // Each active staff member gets a name and count row; those with no duties show 0.
    val counts = team.map { (id, name) -> listOf(name, (totals[id] ?: 0).toString()) }

    AppScaffold(navController, "Invigilation Duties", "invigilation", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // Choosing an exam also clears the hand-added dates.
                LabeledDropdown("Exam", exams.filter { !it.isDeleted }, examId, { it.id }, { it.name }, { examId = it; extraDates = emptyList() },
                    Modifier.fillMaxWidth())
            }
            item {
                Text(if (dates.isEmpty()) "No dates yet — the exam has no schedule; add dates below."
                    else "Dates: " + dates.joinToString(", ") { FlexibleDate.toDisplay(it) }, style = MaterialTheme.typography.bodySmall)
                // The field is given an empty value, so each pick is appended and the field stays
                // blank. Blank picks are ignored, and repeats are removed when the dates are
                // merged.
                DateField("Add a date", "", { if (it.isNotBlank()) extraDates = extraDates + it }, Modifier.fillMaxWidth())
            }
            item {
                OutlinedTextField(roomText, { roomText = it }, label = { Text("Rooms, comma-separated (blank = all exam rooms)") },
                    modifier = Modifier.fillMaxWidth())
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Sittings a day")
                    (1..2).forEach { n -> FilterChip(sessions == n, { sessions = n }, { Text("$n") }) }
                    Text("Per room")
                    (1..3).forEach { n -> FilterChip(perRoom == n, { perRoom = n }, { Text("$n") }) }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both exports stay disabled until the chart has at least one duty; their
                    // click handlers come from InvigilationPdfLauncher and InvigilationTextShare.
                    OutlinedButton(enabled = duties.isNotEmpty(),
                        onClick = InvigilationPdfLauncher(scope, app, context, examName, duties, counts)) { Text("PDF") }
                    OutlinedButton(enabled = duties.isNotEmpty(),
                        onClick = InvigilationTextShare(context, examName, duties)) { Text("Share text") }
                }
            }
            if (team.isEmpty()) item { Text("No active staff in the Staff Directory.", color = MaterialTheme.colorScheme.error) }
            items(duties) { d ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${FlexibleDate.toDisplay(d.date)} · sitting ${d.session} · ${d.room}", fontWeight = FontWeight.SemiBold)
                        // Names are joined, a dash shows when none were given, and any shortfall
                        // is appended and coloured as an error. For example, two names with one
                        // short read as both names followed by (1 short).
                        Text(d.staff.joinToString(", ").ifBlank { "—" } + if (d.missing > 0) " (${d.missing} short)" else "",
                            color = if (d.missing > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
            // The per-teacher totals are listed only when the chart has duties.
            if (duties.isNotEmpty()) {
                item { Text("Duties per teacher", fontWeight = FontWeight.SemiBold) }
                items(counts) { (name, n) -> Text("$name: $n") }
            }
        }
    }
}
