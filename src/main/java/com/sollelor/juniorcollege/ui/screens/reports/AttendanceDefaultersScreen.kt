package com.sollelor.juniorcollege.ui.screens.reports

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
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions

/** Students below 75 % attendance in a month, with a WhatsApp (or SMS) reminder to the parent. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceDefaultersScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: MonthlyAttendanceViewModel = viewModel(factory = viewModelFactory {
        initializer { MonthlyAttendanceViewModel(app.studentRepository, app.attendanceRepository, app.masterRepository) }
    })
    val report by vm.report.collectAsState()
    val loading by vm.loading.collectAsState()
    // Only students with marked days count; below 75 % exactly, so 3 of 4 days is not a defaulter.
    val defaulters = report?.rows.orEmpty()
        .filter { it.total > 0 && it.present * 100 < 75 * it.total }
        .sortedBy { it.present * 100.0 / it.total }
    val month = report?.monthLabel ?: ""

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Attendance Defaulters") },
            navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = {
                IconButton({
                    ContactActions.shareText(context, "Attendance below 75% — $month\n\n" +
                        defaulters.joinToString("\n") { "${it.rollNo}  ${it.name}  (${it.className} ${it.streamName})  ${it.present}/${it.total}  ${it.percent}%" })
                }, enabled = defaulters.isNotEmpty()) { Icon(Icons.Filled.Share, "Share list") }
            },
            colors = sollelorTopBarColors(),
        )
    }) { p ->
        Column(Modifier.padding(p).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton({ vm.prevMonth() }) { Icon(Icons.Filled.ChevronLeft, "Previous month") }
                Text(month, Modifier.weight(1f), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                IconButton({ vm.nextMonth() }) { Icon(Icons.Filled.ChevronRight, "Next month") }
            }
            if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            if (report != null && defaulters.isEmpty()) EmptyState("No student is below 75% in $month.")
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { if (defaulters.isNotEmpty()) Text("${defaulters.size} student(s) below 75%", color = MaterialTheme.colorScheme.error) }
                items(defaulters) { s ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("${s.rollNo}  •  ${s.name}", fontWeight = FontWeight.SemiBold)
                                Text("${s.className} ${s.streamName}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                                Text("${s.present} of ${s.total} days — ${s.percent}%", color = MaterialTheme.colorScheme.error)
                            }
                            TextButton({
                                val msg = "Dear Parent, ${s.name} (Roll ${s.rollNo}) attended only ${s.present} of ${s.total} days " +
                                    "(${s.percent}%) in $month. A minimum of 75% attendance is required to appear in the " +
                                    "examinations. Kindly ensure regular attendance. Thank you."
                                if (!ContactActions.openWhatsApp(context, s.phone, msg) && !ContactActions.sendSms(context, s.phone, msg))
                                    toast(context, "No valid contact number")
                            }) { Text("WhatsApp") }
                        }
                    }
                }
            }
        }
    }
}
