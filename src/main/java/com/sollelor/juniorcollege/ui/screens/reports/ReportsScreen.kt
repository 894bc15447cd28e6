/*
 * Builds the Reports screen as a scrolling list of collapsible report groups, plus reusable
 * composables for statistic tables and navigation cards. ReportsScreen gets a ReportsViewModel
 * built from the app's repositories and collects its state flows. It then derives id-to-name maps
 * and student statistic matrices and hands them to the Students group. Most groups appear only
 * when canUse passes, and a single saved string key decides which one group is open. StatsTable
 * draws a StudentStats.Matrix through StatsRow and turns cell taps into row-label and column-name
 * callbacks, while ReportsNavCard hides itself when canOpen rejects its route.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import androidx.compose.runtime.collectAsState
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.canOpen
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.StudentStats

@Composable
fun ReportsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // This throws ClassCastException if the application class is not SollelorApp.
    val app = context.applicationContext as SollelorApp
    // viewModel() returns the existing instance for this owner if there is one, so the initializer
    // and its repository lookups run only when no ReportsViewModel exists yet.
    val vm: ReportsViewModel = viewModel(factory = viewModelFactory {
        initializer { ReportsViewModel(app.studentRepository, app.masterRepository, app.csvRepository, app.examModuleRepository) }
    })
    // These flows stay as State objects, without `by`, because they are passed as State into the
    // Students group content rather than read here.
    val students = vm.students.collectAsState()
    val allActive by vm.allActive.collectAsState()
    val classes by vm.classes.collectAsState()
    val selectedClass = vm.selectedClassId.collectAsState()
    val streams = vm.streams.collectAsState()
    val selectedStream = vm.selectedStreamId.collectAsState()
    val selectedColumns = vm.selectedColumns.collectAsState()
    // Plain remember, not rememberSaveable, so this flag goes back to false when the activity is
    // recreated.
    val showReportConfig = remember { mutableStateOf(false) }

    // The user picks the save location. A null uri means the picker was dismissed, so nothing is
    // exported.
    val exportCsvLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        if (uri != null) vm.exportCsv(uri)
    }

    // Keyed on classes, so the map is rebuilt only when the class list changes. With associate, a
    // repeated id keeps the last name.
    val classNameMap = remember(classes) { classes.associate { it.id to it.name } }
    // The matrices are rebuilt only when the active students or the name map change, not on every
    // recomposition.
    val genderMatrix = remember(allActive, classNameMap) { StudentStats.byGender(allActive, classNameMap) }
    val casteMatrix = remember(allActive, classNameMap) { StudentStats.byCaste(allActive, classNameMap) }
    val batches by vm.batches.collectAsState()
    val batchNameMap = remember(batches) { batches.associate { it.id to it.name } }
    val subjectTablesForStats = vm.subjectTables.collectAsState()
    // The hostel table is grouped by batch names instead of class names, so it is keyed on
    // batchNameMap.
    val hostelMatrix = remember(allActive, batchNameMap) { StudentStats.hostelByBatch(allActive, batchNameMap) }

    AppScaffold(navController, "Reports", "reports", userName, onLogout) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // Which group is expanded (only one at a time).
            var openGroup by rememberSaveable { mutableStateOf("") }

            Text("Tap a group to open its reports",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(10.dp))

            if (canUse("students", "reports")) {
                // onToggle clears the group key when the header is already open, so tapping it
                // closes the group. Opening another group closes this one.
                ReportGroup("Students", "Student list export (CSV / PDF) and statistics", openGroup == "students", { openGroup = if (openGroup == "students") "" else "students" }) {
                    // This lambda runs only while the group is expanded, so these extra
                    // collectAsState calls on classes and allActive exist only while Students is
                    // open.
                    ReportsScreenColumnContent(vm, genderMatrix, casteMatrix, hostelMatrix, vm.classes.collectAsState(), selectedClass, streams, selectedStream, selectedColumns, showReportConfig, exportCsvLauncher, context, students, vm.allActive.collectAsState(), navController, classNameMap, batchNameMap, subjectTablesForStats)
                }
            }
            Spacer(Modifier.height(10.dp))

            // Each toggle lambda follows the same pattern. Tapping the open header clears the key,
            // and tapping a closed one replaces the key, which collapses the previously open
            // group.
            if (canUse("attendance", "reports")) {
                ReportGroup("Attendance", "Daily, monthly, defaulters, absent 3+ days, follow-ups, parent report, contacts", openGroup == "attendance", { openGroup = if (openGroup == "attendance") "" else "attendance" }) {
                    ReportsNavCardsContent(navController)
                }
            }
            Spacer(Modifier.height(10.dp))

            if (canUse("exams", "reports", "timetable")) {
                ReportGroup("Exams & board exam", "Results, analysis, marks tracker, board results & toppers, teacher workload", openGroup == "exams", { openGroup = if (openGroup == "exams") "" else "exams" }) {
                    with(ExamsGroupContent(navController)) { invoke() }
                }
            }
            Spacer(Modifier.height(10.dp))

            // Records has no canUse check, so it is shown to every user who reaches this screen.
            ReportGroup("Records", "Missing details, photos, certificates & register, ID cards, merit certificates, annual report",
                openGroup == "records", { openGroup = if (openGroup == "records") "" else "records" }) {
                with(RecordsGroupContent(navController)) { invoke() }
            }

            // The spacer sits inside the check so that a hidden Fees group leaves no trailing gap.
            if (canUse("fees")) {
                Spacer(Modifier.height(10.dp))
                ReportGroup("Fees", "Fee defaulters and fee collection", openGroup == "fees", { openGroup = if (openGroup == "fees") "" else "fees" }) {
                    ReportsColumnContent(navController)(this)
                }
            }
        }
    }
}

/**
 * The header Surface calls onToggle on any tap. The content lambda is composed only while expanded
 * is true, so a collapsed group runs none of its content's composables or state collection.
 */
@Composable
fun ReportGroup(title: String, summary: String, expanded: Boolean, onToggle: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle), shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.primaryContainer) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(summary, style = MaterialTheme.typography.bodySmall)
                }
                Icon(if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    if (expanded) "Collapse" else "Expand")
            }
        }
        if (expanded) {
            Column(modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)) {
                content()
            }
        }
    }
}

@Composable
fun StatsRow(label: String, cells: List<String>, bold: Boolean, onCellClick: ((Int) -> Unit)? = null) {
    val cellW = 52.dp
    Row(modifier = Modifier.padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text(label, modifier = Modifier.width(120.dp), style = MaterialTheme.typography.bodySmall,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, maxLines = 1)
        cells.forEachIndexed { idx, v ->
            val click = onCellClick?.let { { it(idx) } }
            val mod = Modifier.width(cellW).then(if (click != null) Modifier.clickable(onClick = click) else Modifier)
            Text(v, modifier = mod,
                color = if (click != null) MaterialTheme.colorScheme.primary else Color.Unspecified,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.bodySmall,
                textDecoration = if (click != null) TextDecoration.Underline else TextDecoration.None)
        }
    }
}

@Composable
fun StatsTable(title: String, m: StudentStats.Matrix,
               onCellClick: ((String?, String?) -> Unit)? = null) {
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(4.dp))
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.horizontalScroll(rememberScrollState()).padding(10.dp)) {
            // The header row appends "Total" so its cell count matches the data rows, which append
            // r.total.
            StatsRow(m.firstHeader, m.columns + "Total", bold = true)
            HorizontalDivider()
            // Each data-row tap reports the row label and the column name. The Total cell's index
            // falls past m.columns, so getOrNull gives null. For example, with columns Boys and
            // Girls, tapping Total at index 2 reports (label, null).
            m.rows.forEach { r ->
                StatsRow(r.label, r.cells.map { it.toString() } + r.total.toString(), bold = false,
                    onCellClick = onCellClick?.let { cb -> { idx -> cb(r.label, m.columns.getOrNull(idx)) } })
            }
            HorizontalDivider()
            val g = m.grand
            // The grand row reports a null row label, so a tap here stands for all rows. Tapping
            // its Total cell therefore yields (null, null).
            StatsRow(g.label, g.cells.map { it.toString() } + g.total.toString(), bold = true,
                onCellClick = onCellClick?.let { cb -> { idx -> cb(null, m.columns.getOrNull(idx)) } })
        }
    }
}

@Composable
fun ReportsNavCard(title: String, subtitle: String, route: String? = null, onClick: () -> Unit) {
    // A card with a route the user can't open returns before drawing anything, so it is left out
    // of the list. A card with a null route is always shown.
    if (route != null && !canOpen(route)) return
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            }
            // The chevron is plain text, so the whole Card, not this glyph, handles the click
            // through onClick.
            Text("›", style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.outline)
        }
    }
}
