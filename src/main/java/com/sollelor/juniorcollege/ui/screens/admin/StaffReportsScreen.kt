package com.sollelor.juniorcollege.ui.screens.admin

import android.Manifest
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.StaffTools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Where the leave allocation (StaffTools.LeaveSettings) is kept, beside "staff:checkin". */
private const val LEAVE_KEY = "staff:leave"
private const val CHECKIN_KEY = "staff:checkin"

/** Staff reports for a month (attendance, late register, covers), leave balances, and the check-in and leave settings. */
@Composable
fun StaffReportsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    var month by remember { mutableStateOf(today.take(7)) }
    var tab by remember { mutableStateOf("Monthly") }
    val monthEnd = remember(month) { "$month-31" }
    val staff by remember { app.staffRepository.observeAll() }.collectAsState(emptyList())
    val records by remember(month) { app.staffAttendanceRepository.observeRange("$month-01", monthEnd) }.collectAsState(emptyList())
    val holidays by remember { app.holidayRepository.observeAll() }.collectAsState(emptyList())
    val subs by remember { app.timetableRepository.observeSubstitutions() }.collectAsState(emptyList())
    val leaves by remember { app.officeRepository.observeLeaves() }.collectAsState(emptyList())
    val checkInJson by remember { app.timetableRepository.observeSetting(CHECKIN_KEY) }.collectAsState("")
    val leaveJson by remember { app.timetableRepository.observeSetting(LEAVE_KEY) }.collectAsState("")
    val holidayDates = holidays.filter { !it.isDeleted }.map { it.date }.toSet()
    val names = staff.associate { it.id to it.name }

    AppScaffold(navController, "Staff Reports", "staff_reports", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("Monthly", "Late", "Leave", "Covers", "Settings").forEach { t ->
                    FilterChip(selected = tab == t, onClick = { tab = t }, label = { Text(t) })
                }
            }
            if (tab in setOf("Monthly", "Late", "Covers")) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { month = shiftMonth(month, -1) }) { Text("‹ Previous") }
                    Text(monthLabel(month), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    TextButton(onClick = { month = shiftMonth(month, 1) }, enabled = month < today.take(7)) { Text("Next ›") }
                }
            }
            when (tab) {
                "Monthly" -> {
                    // A past month counts to its end; the current one up to today.
                    val rows = StaffTools.monthly(staff, records, month, minOf(today, monthEnd), holidayDates)
                    if (rows.isEmpty()) EmptyState("No active staff")
                    rows.forEach { r ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                            Column(Modifier.padding(10.dp)) {
                                Text(r.staff.name, fontWeight = FontWeight.SemiBold)
                                Text("Present ${r.present} · Absent ${r.absent} · Leave ${r.leave} · Not marked ${r.notMarked} of ${r.workingDays} days",
                                    style = MaterialTheme.typography.bodySmall)
                                if (r.late + r.leftEarly > 0) Text("Late ${r.late} · Left early ${r.leftEarly}",
                                    color = StatusColors.bad, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                "Late" -> {
                    val late = records.filter { it.late || it.leftEarly }.sortedWith(compareBy({ it.date }, { names[it.staffId] }))
                    if (late.isEmpty()) EmptyState("Nobody came late or left early this month")
                    late.forEach { r ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Text(FlexibleDate.toDisplay(r.date), Modifier.weight(1f))
                            Text(names[r.staffId] ?: "?", Modifier.weight(1.5f))
                            Text(listOfNotNull(
                                if (r.late) "in ${StaffTools.timeText(r.checkInAt)}" else null,
                                if (r.leftEarly) "left ${StaffTools.timeText(r.checkOutAt)}" else null,
                            ).joinToString(", "), Modifier.weight(1.5f), color = StatusColors.bad)
                        }
                        HorizontalDivider()
                    }
                }
                "Leave" -> {
                    val settings = StaffTools.parseLeave(leaveJson)
                    Text("Leave-year from ${FlexibleDate.toDisplay(StaffTools.leaveYearStart(today, settings))} · CL ${settings.cl}, ML ${settings.ml} days (set in Settings)",
                        style = MaterialTheme.typography.bodySmall)
                    StaffTools.leaveBalances(staff, leaves, holidayDates, settings, today).forEach { b ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                            Column(Modifier.padding(10.dp)) {
                                Text(b.staff.name, fontWeight = FontWeight.SemiBold)
                                Text("CL used ${b.clUsed}, left ${b.clLeft} · ML used ${b.mlUsed}, left ${b.mlLeft}" +
                                        if (b.otherUsed > 0) " · other ${b.otherUsed}" else "",
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
                "Covers" -> {
                    val covers = subs.filter { !it.isDeleted && it.date.startsWith(month) }.sortedWith(compareBy({ it.date }, { it.period }))
                    val perTeacher = covers.groupingBy { it.substituteStaffId }.eachCount().entries.sortedByDescending { it.value }
                    if (covers.isEmpty()) EmptyState("No covers arranged this month")
                    else Text("Covers taken: " + perTeacher.joinToString(", ") { "${names[it.key] ?: "?"} ${it.value}" },
                        style = MaterialTheme.typography.bodySmall)
                    covers.forEach { c ->
                        Text("${FlexibleDate.toDisplay(c.date)} P${c.period}: ${names[c.substituteStaffId] ?: "?"}" +
                            (c.originalStaffId?.let { " for ${names[it] ?: "?"}" } ?: ""), Modifier.padding(vertical = 3.dp))
                    }
                }
                else -> SettingsTab(app, checkInJson, leaveJson)
            }
        }
    }
}

/** Check-in (location, late and alert times) and leave allocation, kept as settings for every phone. */
@Composable
private fun SettingsTab(app: SollelorApp, checkInJson: String, leaveJson: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val stored = StaffTools.parseCheckIn(checkInJson)
    var enabled by remember(checkInJson) { mutableStateOf(stored.enabled) }
    var lat by remember(checkInJson) { mutableStateOf(stored.lat?.toString().orEmpty()) }
    var lng by remember(checkInJson) { mutableStateOf(stored.lng?.toString().orEmpty()) }
    var radius by remember(checkInJson) { mutableStateOf(stored.radius.toString()) }
    var late by remember(checkInJson) { mutableStateOf(stored.lateAfter) }
    var alert by remember(checkInJson) { mutableStateOf(stored.alertAt) }
    val leave = StaffTools.parseLeave(leaveJson)
    var cl by remember(leaveJson) { mutableStateOf(leave.cl.toString()) }
    var ml by remember(leaveJson) { mutableStateOf(leave.ml.toString()) }
    var start by remember(leaveJson) { mutableStateOf(leave.startMonth.toString()) }
    var saved by remember { mutableStateOf<String?>(null) }

    fun here() {
        scope.launch {
            val loc = StaffTools.currentLocation(context)
            if (loc == null) Toast.makeText(context, "Couldn't get the location — switch on Location", Toast.LENGTH_LONG).show()
            else { lat = loc.latitude.toString(); lng = loc.longitude.toString() }
        }
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.any { it }) here()
    }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Staff check-in on the Dashboard", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                Switch(enabled, { enabled = it })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(late, { late = it }, Modifier.weight(1f), label = { Text("Late after") }, singleLine = true)
                OutlinedTextField(alert, { alert = it }, Modifier.weight(1f), label = { Text("Alert at") }, singleLine = true)
            }
            Text("College location (empty = check in from anywhere)", style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(lat, { lat = it }, Modifier.weight(1f), label = { Text("Latitude") }, singleLine = true)
                OutlinedTextField(lng, { lng = it }, Modifier.weight(1f), label = { Text("Longitude") }, singleLine = true)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(radius, { radius = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text("Radius (m)") }, singleLine = true)
                OutlinedButton(onClick = {
                    permission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                }) { Text("Use where I am") }
            }
            Spacer(Modifier.height(6.dp))
            Button(onClick = {
                val s = StaffTools.CheckInSettings(enabled, lat.toDoubleOrNull(), lng.toDoubleOrNull(),
                    (radius.toIntOrNull() ?: 200).coerceIn(30, 5000), late.trim(), alert.trim())
                scope.launch {
                    app.timetableRepository.saveSetting(CHECKIN_KEY, StaffTools.checkInJson(s))
                    saved = "Check-in settings saved"
                }
            }) { Text("Save check-in settings") }
        }
    }
    Spacer(Modifier.height(12.dp))
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("Leave allowed per leave-year", fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(cl, { cl = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text("CL days") }, singleLine = true)
                OutlinedTextField(ml, { ml = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text("ML days") }, singleLine = true)
                OutlinedTextField(start, { start = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text("Starts (month)") }, singleLine = true)
            }
            Button(onClick = {
                val s = StaffTools.LeaveSettings(cl.toIntOrNull() ?: 12, ml.toIntOrNull() ?: 10, (start.toIntOrNull() ?: 1).coerceIn(1, 12))
                scope.launch {
                    app.timetableRepository.saveSetting(LEAVE_KEY, StaffTools.leaveJson(s))
                    saved = "Leave settings saved"
                }
            }) { Text("Save leave settings") }
        }
    }
    saved?.let { Text(it, color = StatusColors.good) }
}

/** "2026-05" moved by [by] months. */
private fun shiftMonth(month: String, by: Int): String {
    val f = SimpleDateFormat("yyyy-MM", Locale.US)
    val c = Calendar.getInstance().apply { time = f.parse(month) ?: Date(); add(Calendar.MONTH, by) }
    return f.format(c.time)
}

private fun monthLabel(month: String): String =
    SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(SimpleDateFormat("yyyy-MM", Locale.US).parse(month) ?: Date())
