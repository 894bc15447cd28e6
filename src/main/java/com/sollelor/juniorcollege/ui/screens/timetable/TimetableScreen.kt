package com.sollelor.juniorcollege.ui.screens.timetable

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock
import com.sollelor.juniorcollege.util.TimetableLogic
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The timetable's modes, in the order of their tabs (Routes.timetable(mode)). */
private val MODES = listOf(
    "class" to "Class", "teacher" to "Teacher", "cover" to "Cover", "load" to "Load", "report" to "Report", "build" to "Auto build",
)

/**
 * The timetable in six modes: a class's week grid (edit boxes, bells, special timings, days and
 * breaks, periods left), a teacher's week, cover for absent teachers, teacher load and clashes, the
 * teacher-wise report, and the auto build (administrators). [mode] is the route's mode; blank
 * opens the class timetable.
 */
@Composable
fun TimetableScreen(navController: NavController, userName: String, onLogout: () -> Unit, mode: String = "class") {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: TimetableViewModel = viewModel(factory = viewModelFactory {
        initializer {
            TimetableViewModel(
                app.timetableRepository, app.staffRepository, app.masterRepository, app.staffAttendanceRepository,
                app.studentRepository, app.examModuleRepository, userName,
            )
        }
    })
    val periods by vm.periods.collectAsState()
    val entries by vm.entries.collectAsState()
    val staff by vm.allStaff.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val sections by vm.sections.collectAsState()
    val staffStatus by vm.staffStatus.collectAsState()
    val date by vm.date.collectAsState()
    val layout by vm.layout.collectAsState()
    val groups by vm.groups.collectAsState()
    val bells by vm.bells.collectAsState()
    val special by vm.special.collectAsState()
    val message by vm.message.collectAsState()
    val subjects by app.examModuleRepository.observeSubjects().collectAsState(initial = emptyList())
    val holidays by app.holidayRepository.observeAll().collectAsState(initial = emptyList())
    val exams by app.examModuleRepository.observeAllSchedule().collectAsState(initial = emptyList())
    val d = remember(periods, entries, subjects, staff, classes, streams, sections, staffStatus, date, layout, groups, bells, special, holidays, exams) {
        TtData(
            periods, entries, subjects, staff, classes, streams, sections, staffStatus, date, layout, groups, bells, special,
            holidays.filterNot { it.isDeleted }.associate { it.date to it.note }, exams, subjects.associate { it.id to it.name },
        )
    }
    LaunchedEffect(message) {
        message?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); vm.message.value = null }
    }
    val isAdmin = LocalIsAdmin.current
    val modes = MODES.filter { it.first != "build" || isAdmin }
    var tab by rememberSaveable { mutableStateOf(mode.takeIf { m -> modes.any { it.first == m } } ?: "class") }

    AppScaffold(navController, "Timetable", "timetable", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for ((key, label) in modes) FilterChip(tab == key, { tab = key }, label = { Text(label) })
            }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (tab) {
                    "teacher" -> TeacherMode(d)
                    "cover" -> CoverMode(vm, d)
                    "load" -> LoadMode(d)
                    "report" -> ReportMode(d)
                    "build" -> BuildMode(vm, d)
                    else -> ClassMode(vm, d)
                }
            }
        }
    }
}

/** Today as yyyy-MM-dd. */
internal fun ttToday(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/** Mon … Sat for a timetable day 1 … 6. */
internal fun dayLabel(day: Int): String = TimetableLogic.DAY_LABELS.getOrElse(day - 1) { "Day $day" }

/** The columns of a class's grid: its periods, each followed by the breaks that come after it. */
internal fun gridCols(cc: TimetableClock.ClassClock): List<GridCol> = buildList {
    for (p in cc.periods) {
        add(GridCol(p, null))
        cc.breaks.filter { it.after == p.n }.forEach { add(GridCol(null, it)) }
    }
}

/**
 * A week grid: one row per day, one column per [cols]. [cell] gives a box's text (null = the
 * period is not held that day); [tint] a box's colour; [onCell] opens a box.
 */
@Composable
internal fun WeekGrid(
    days: List<Int>,
    cols: List<GridCol>,
    cell: (day: Int, period: Int) -> String?,
    tint: (day: Int, period: Int) -> Color? = { _, _ -> null },
    onCell: ((day: Int, period: Int) -> Unit)? = null,
) {
    val breakLabel = BreakLabelFormatter()
    Column(Modifier.horizontalScroll(rememberScrollState())) {
        Row {
            GridBox("", 44)
            for (c in cols) {
                val p = c.period
                if (p != null) GridBox("P${p.n}\n${p.label()}", 84, bold = true)
                else GridBox(c.brk?.let { listOf(it).joinToString(transform = breakLabel) }.orEmpty(), 56, bold = true)
            }
        }
        for (day in days) Row {
            GridBox(dayLabel(day), 44, bold = true)
            for (c in cols) {
                val p = c.period
                if (p == null) GridBox("", 56, background = MaterialTheme.colorScheme.surfaceVariant)
                else {
                    val text = cell(day, p.n)
                    GridBox(
                        text ?: "—", 84,
                        background = if (text == null) MaterialTheme.colorScheme.surfaceVariant else tint(day, p.n),
                        onClick = if (text != null && onCell != null) ({ onCell(day, p.n) }) else null,
                    )
                }
            }
        }
    }
}

@Composable
private fun GridBox(text: String, width: Int, bold: Boolean = false, background: Color? = null, onClick: (() -> Unit)? = null) {
    var m = Modifier.width(width.dp).height(56.dp).border(BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant))
    if (background != null) m = m.background(background)
    if (onClick != null) m = m.clickable(onClick = onClick)
    Box(m.padding(2.dp), contentAlignment = Alignment.Center) {
        Text(
            text, fontSize = 11.sp, lineHeight = 13.sp, textAlign = TextAlign.Center, maxLines = 3,
            fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/** A plain dialog with Save and Cancel around a scrolling column. */
@Composable
internal fun TtDialog(
    title: String,
    onDismiss: () -> Unit,
    onSave: (() -> Unit)?,
    extra: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp), content = content) },
        confirmButton = { if (onSave != null) TextButton(onClick = onSave) { Text("Save") } },
        dismissButton = {
            Row {
                extra?.invoke()
                TextButton(onClick = onDismiss) { Text(if (onSave == null) "Close" else "Cancel") }
            }
        },
    )
}

/** A small text field for a time or a number. */
@Composable
internal fun SmallField(label: String, value: String, modifier: Modifier = Modifier, number: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value, onChange, modifier, label = { Text(label, fontSize = 11.sp) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else KeyboardType.Text),
    )
}

/**
 * Editor for a set of bells: the periods' start and end times, and the breaks (after which
 * period, label, start, end).
 */
@Composable
internal fun BellsEditor(
    periods: androidx.compose.runtime.snapshots.SnapshotStateList<Pair<String, String>>,
    breaks: androidx.compose.runtime.snapshots.SnapshotStateList<TimetableBuilder.Break>,
) {
    Text("Periods", fontWeight = FontWeight.SemiBold)
    periods.forEachIndexed { i, (start, end) ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("P${i + 1}", Modifier.width(28.dp))
            SmallField("Start", start, Modifier.weight(1f)) { periods[i] = it to periods[i].second }
            SmallField("End", end, Modifier.weight(1f)) { periods[i] = periods[i].first to it }
            TextButton(onClick = RemovePeriodAction(periods, i)) { Text("✕") }
        }
    }
    TextButton(onClick = AddPeriodAction(periods)) { Text("Add period") }
    BreaksEditor(breaks)
}

/** Editor for breaks: after which period, label, start and end. */
@Composable
internal fun BreaksEditor(breaks: androidx.compose.runtime.snapshots.SnapshotStateList<TimetableBuilder.Break>) {
    Text("Breaks", fontWeight = FontWeight.SemiBold)
    breaks.forEachIndexed { i, b ->
        val setAfter = ChangeBreakAfterAction(breaks, i, b)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            SmallField("After P", b.after.toString(), Modifier.width(64.dp), number = true) { v -> v.toIntOrNull()?.let(setAfter) }
            SmallField("Label", b.label, Modifier.weight(1f), onChange = ChangeBreakLabelAction(breaks, i, b))
            TextButton(onClick = RemoveBreakAction(breaks, i)) { Text("✕") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            SmallField("Start", b.start, Modifier.weight(1f), onChange = ChangeBreakStartAction(breaks, i, b))
            SmallField("End", b.end, Modifier.weight(1f), onChange = ChangeBreakEndAction(breaks, i, b))
        }
    }
    TextButton(onClick = AddBreakAction(breaks)) { Text("Add break") }
}
