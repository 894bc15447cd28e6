/*
 * Holds two screens. The day screen reads four flows from StaffAttendanceViewModel: the UI state
 * with its date, chip marks and saving and saved flags, the active staff, the day's stored
 * records, and a count of records already saved. Chips change only the unsaved marks through
 * vm.mark, Save goes through SaveAttendanceAction, and tapping a name opens that person's history.
 * The history screen lists one staff member's records with a count per status and a late count.
 */
package com.sollelor.juniorcollege.ui.screens.admin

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.StaffTools
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Staff attendance for one day: Present / Absent / Leave for each active staff member, then Save. */
@Composable
fun StaffAttendanceScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: StaffAttendanceViewModel = viewModel(
        factory = viewModelFactory { initializer { StaffAttendanceViewModel(app.staffRepository, app.staffAttendanceRepository) } }
    )
    // state and staff are kept as State objects rather than delegated, because
    // SaveAttendanceButtonContent is given the State objects themselves.
    val state = vm.state.collectAsState()
    val staff = vm.activeStaff.collectAsState()
    val records by vm.dayRecords.collectAsState()
    val savedCount by vm.alreadySavedCount.collectAsState()
    // ui is one snapshot of the state, read on each recomposition and used throughout the list.
    val ui = state.value

    AppScaffold(navController, "Staff Attendance", "staff_attendance", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                // setDate reads the day in UTC, so the picked date is parsed in UTC as well.
                DateField("Date", ui.date, { iso ->
                    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                        .parse(iso)?.let { vm.setDate(it.time) }
                }, Modifier.fillMaxWidth(), clearable = false)
                // This count comes from stored records, so it ignores chip marks that have not
                // been saved yet.
                Text(
                    if (savedCount > 0) "$savedCount saved for this day" else "Not saved for this day yet",
                    color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Marks every staff member in the list as it stands at the moment of the tap.
                    OutlinedButton(onClick = { vm.markAllPresent(staff.value.map { it.id }) }) { Text("Mark all present") }
                    OutlinedButton(onClick = { navController.navigate("staff_reports") }) { Text("Reports") }
                }
            }
            // The empty note sits between the header and the Save item. Save is also disabled
            // while the list is empty.
            if (staff.value.isEmpty()) item { EmptyState("No active staff — add them in the Staff Directory") }
            // Keying by staff id keeps each card tied to its staff member when the list changes.
            items(staff.value, key = { it.id }) { s ->
                val mark = ui.markedStatus[s.id] ?: StaffAttendanceStatus.PRESENT
                // rec is the stored record for the day, separate from the chip mark. Check-in and
                // check-out times come only from rec.
                val rec = records.firstOrNull { it.staffId == s.id }
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(s.name, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.clickable { navController.navigate(Routes.staffAttendanceHistory(s.id)) })
                        // A checkInAt of 0 means no check-in, so the line is skipped. For example,
                        // with a check-in time, late true and checkOutAt 0, it reads "Checked in
                        // <time> — late" in the bad colour.
                        if (rec != null && rec.checkInAt > 0) {
                            Text("Checked in ${StaffTools.timeText(rec.checkInAt)}" + (if (rec.late) " — late" else "") +
                                    (if (rec.checkOutAt > 0) ", out ${StaffTools.timeText(rec.checkOutAt)}" else ""),
                                color = if (rec.late) StatusColors.bad else MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.bodySmall)
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // There is one chip per enum entry, labelled from its name, so LEAVE
                            // becomes "Leave".
                            StaffAttendanceStatus.entries.forEach { st ->
                                FilterChip(selected = mark == st, onClick = { vm.mark(s.id, st) },
                                    label = { Text(st.name.lowercase().replaceFirstChar { it.uppercase() }) })
                            }
                        }
                    }
                }
            }
            item {
                // Save is disabled while a save runs and while there is no staff.
                Button(onClick = SaveAttendanceAction(vm), enabled = !ui.isSaving && staff.value.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(), content = { SaveAttendanceButtonContent(state, staff)(this) })
                // Shown once ui.saved is set, with the state's date formatted by
                // FlexibleDate.toDisplay.
                if (ui.saved) Text("Saved for ${FlexibleDate.toDisplay(ui.date)}", color = StatusColors.good)
            }
        }
    }
}

/** One staff member's attendance, newest first, under the count of each status. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StaffAttendanceHistoryScreen(navController: NavController, staffId: Long) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: StaffAttendanceHistoryViewModel = viewModel(
        factory = viewModelFactory { initializer { StaffAttendanceHistoryViewModel(app.staffRepository, app.staffAttendanceRepository, staffId) } }
    )
    val staff by vm.staff.collectAsState()
    val history by vm.history.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(staff?.name ?: "Attendance history") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
                colors = sollelorTopBarColors(),
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            item {
                // Counts are taken over the whole history list. For example, records PRESENT,
                // PRESENT (late) and ABSENT give Present 2, Absent 1, Leave 0 in enum order,
                // followed by "Late 1".
                val counts = StaffAttendanceStatus.entries.joinToString("   ") { st ->
                    "${st.name.lowercase().replaceFirstChar { it.uppercase() }} ${history.count { it.status == st }}"
                }
                Text(counts + "   Late ${history.count { it.late }}", fontWeight = FontWeight.SemiBold)
            }
            if (history.isEmpty()) item { EmptyState("No attendance recorded yet") }
            // Keying by record id keeps each row tied to its record when the history updates.
            items(history, key = { it.id }) { r ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(FlexibleDate.toDisplay(r.date), Modifier.weight(1f))
                    Column(horizontalAlignment = Alignment.End) {
                        Text(r.status.name.lowercase().replaceFirstChar { it.uppercase() },
                            color = when (r.status) {
                                StaffAttendanceStatus.PRESENT -> StatusColors.good
                                StaffAttendanceStatus.ABSENT -> StatusColors.bad
                                StaffAttendanceStatus.LEAVE -> StatusColors.warn
                            }, fontWeight = FontWeight.SemiBold)
                        // A blank timeText turns into null and is dropped, so a row shows in, out,
                        // both or neither. For example, a late check-in with no check-out reads
                        // "in <time> (late)".
                        val times = listOfNotNull(
                            StaffTools.timeText(r.checkInAt).ifBlank { null }?.let { "in $it" + if (r.late) " (late)" else "" },
                            StaffTools.timeText(r.checkOutAt).ifBlank { null }?.let { "out $it" + if (r.leftEarly) " (early)" else "" },
                        )
                        if (times.isNotEmpty()) Text(times.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                        if (r.note.isNotBlank()) Text(r.note, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                    }
                }
            }
        }
    }
}
