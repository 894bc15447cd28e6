/*
 * Shows one student's attendance record. The screen builds a StudentAttendanceHistoryViewModel for
 * the given id from the app's student and attendance repositories and renders its three flows: the
 * student for the heading, stats for the summary card, and history for one dated row per record.
 * HistoryStat lays out each summary figure.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate

/** One student's attendance: working days, present days and percentage, then every marked day. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentAttendanceHistoryScreen(navController: NavController, studentId: Long) {
    val app = LocalContext.current.applicationContext as SollelorApp
    // viewModel() reuses an existing instance for this owner, so the initializer, which passes
    // studentId in, runs only when no instance exists yet.
    val vm: StudentAttendanceHistoryViewModel = viewModel(
        factory = viewModelFactory {
            initializer { StudentAttendanceHistoryViewModel(app.studentRepository, app.attendanceRepository, studentId) }
        }
    )
    // All three are collected without an initial value, so they are StateFlows and start from the
    // view model's current values.
    val student by vm.student.collectAsState()
    val history by vm.history.collectAsState()
    val stats by vm.stats.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Attendance History") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The header is one lazy item, so it scrolls with the list. The student line appears
            // only once the student has loaded, while the stats card always shows.
            item {
                // A blank roll number is shown as a dash.
                student?.let { Text("${it.studentName}  •  Roll ${it.rollNo.ifBlank { "-" }}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
                Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
                        HistoryStat("Working days", stats.workingDays.toString())
                        HistoryStat("Present", stats.presentDays.toString())
                        // Formats the percentage with one decimal and a literal percent sign, so
                        // 87.456 becomes "87.5%".
                        HistoryStat("Attendance", "%.1f%%".format(stats.percent))
                    }
                }
            }
            // The empty message is an extra item; with an empty list, the items call below then
            // adds nothing.
            if (history.isEmpty()) item { EmptyState("No attendance marked for this student yet.") }
            // Rows are keyed by record id so Compose can keep item state across list updates.
            // LazyColumn throws if two records share an id.
            items(history, key = { it.id }) { a ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Text(FlexibleDate.toDisplay(a.date), Modifier.weight(1f))
                    // Any status other than PRESENT is shown as Absent, in the bad colour.
                    val present = a.status == AttendanceStatus.PRESENT
                    Text(if (present) "Present" else "Absent", color = if (present) StatusColors.good else StatusColors.bad, fontWeight = FontWeight.Medium)
                }
                HorizontalDivider()
            }
        }
    }
}

/**
 * A number above a small outlined label, one per column of the stats card.
 */
@Composable
private fun HistoryStat(label: String, value: String) {
    Column {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
    }
}
