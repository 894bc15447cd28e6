/*
 * Builds a one-message daily report from this phone's local data, and shows it with Send, Copy and
 * Refresh actions. The screen runs buildDailySummary inside a LaunchedEffect and keeps the
 * resulting string in remembered state. The card, the share chooser and the clipboard all read
 * that same string. buildDailySummary reads one snapshot of each repository flow with first() and
 * reduces the rows to counts, name lists and formatted lines. It passes everything to
 * DailySummary.text in a single Input. A null summary means the text is still being built.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.DailySummary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

/**
 * "Today's Summary": today's attendance, staff, admissions and alerts from this phone compiled into
 * one text that can be sent to the principal or a staff group, or copied.
 *
 * Fee figures are included only for users who can use the fees module, by passing
 * `includeFees = isAdmin` to [buildDailySummary].
 *
 * Every number is computed from this phone's local data, so it is only as fresh as the last sync.
 */
@Composable
fun DailySummaryScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as SollelorApp
    // This one flag decides whether fee figures are gathered and whether the reminder note is
    // shown; it is also a key of the effect below.
    val isAdmin = canUse("fees")
    // While this is null, the card shows the placeholder and both Send and Copy stay disabled.
    var summary by remember { mutableStateOf<String?>(null) }
    // Refresh increments this counter, which restarts the LaunchedEffect; any build still in
    // progress is cancelled.
    var refreshKey by remember { mutableStateOf(0) }
    LaunchedEffect(refreshKey, isAdmin) {
        // The summary is cleared before rebuilding so that the placeholder shows and the old text
        // cannot be sent while new figures are computed.
        summary = null
        // runCatching would also catch the CancellationException thrown when a key changes or the
        // screen leaves composition, so it is rethrown to let cancellation finish. Any other
        // failure becomes readable text in the card.
        summary = runCatching { buildDailySummary(app, isAdmin) }
            .getOrElse { if (it is CancellationException) throw it; "Could not build the summary: ${it.message}" }
    }
    AppScaffold(navController, "Today's Summary", "daily_summary", userName, onLogout) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            Text("Today's attendance, staff, admissions and alerts in one message, ready to send to the " +
                "principal or a staff group. Figures are from this phone — sync first for the latest.",
                color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))

            Card(Modifier.fillMaxWidth()) {
                // Inside horizontalScroll the text gets unbounded width, so long monospace lines
                // scroll sideways instead of wrapping, which keeps aligned columns intact.
                Text(
                    text = summary ?: "Building today's summary…",
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(14.dp),
                    fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // Send is enabled only when summary is non-null, so the chooser always
                        // receives built text.
                        putExtra(Intent.EXTRA_TEXT, summary)
                    }
                    ctx.startActivity(Intent.createChooser(send, "Send today's summary"))
                },
                modifier = Modifier.fillMaxWidth(), enabled = summary != null
            ) { Text("Send") }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = {
                        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Today's summary", summary))
                        Toast.makeText(ctx, "Summary copied", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.weight(1f), enabled = summary != null
                ) { Text("Copy") }
                // Refresh stays enabled during a build; tapping it again simply restarts the
                // effect.
                OutlinedButton(onClick = { refreshKey++ }, modifier = Modifier.weight(1f)) { Text("Refresh") }
            }
            // This note appears under the same canUse("fees") check that adds fee figures.
            if (isAdmin) {
                Spacer(Modifier.height(12.dp))
                Text("Administrators get a reminder at 6:30 PM every day to send this.",
                    color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Compiles the whole summary text from this phone's local data. Fee figures are only gathered when
 * [includeFees] is set.
 */
suspend fun buildDailySummary(
    app: com.sollelor.juniorcollege.SollelorApp,
    includeFees: Boolean
): String {
    val now = java.util.Date()
    // Locale.US keeps the digits ASCII whatever the device language. This string is compared for
    // equality against stored date fields throughout, so the format must match them exactly.
    val todayIso = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(now)
    val college = app.masterRepository.collegeDetails().first()
    // The id-to-name maps return null for unknown ids, and listOfNotNull then drops that part of
    // the label.
    val classes = app.masterRepository.classes().first().associate { it.id to it.name }
    val streams = app.masterRepository.allStreams().first().associate { it.id to it.name }
    val activeStudents = app.studentRepository.observeAllActive().first()
    // Absence streaks are limited to students that are still active.
    val activeIds = activeStudents.map { it.id }.toSet()
    // The group label is the class name and stream name joined by a space; a student with neither
    // gets an empty label.
    val students = activeStudents.map {
        DailySummary.StudentLite(
            it.id, listOfNotNull(
                it.classId?.let(classes::get), it.streamId?.let(streams::get)).joinToString(" ")
        )
    }

    // Attendance
    val records = app.attendanceRepository.observeForDate(todayIso).first()
        .associate { it.studentId to (it.status == AttendanceStatus.PRESENT) }
    // In records, any status other than PRESENT maps to false, and with duplicate rows for one
    // student associate keeps the last. attendanceByGroup returns the text and the unmarked
    // classes as a pair.
    val (attendanceText, unmarked) = DailySummary.attendanceByGroup(students, records)

    // The first non-deleted holiday dated today wins, and a blank note becomes "Holiday". A
    // matching row with a null note yields null, so the check falls through to the Sunday test,
    // which uses the device's default time zone.
    val holiday = app.holidayRepository.observeAll().first()
        .firstOrNull { it.date == todayIso && !it.isDeleted }?.note?.let { it.ifBlank { "Holiday" } }
        ?: if (java.util.Calendar.getInstance()[java.util.Calendar.DAY_OF_WEEK] == java.util.Calendar.SUNDAY) "Sunday"
        else null

    // Staff
    val staff = app.staffRepository.observeAll().first().filter { it.isActive && !it.isDeleted }
    val staffStatuses = app.staffAttendanceRepository.observeForDate(todayIso).first()
        .associate { it.staffId to it.status }
    // Staff with no record today fall in none of the three buckets, so present plus absent plus
    // leave can be less than staffTotal.
    val present = staff.count { staffStatuses[it.id] == StaffAttendanceStatus.PRESENT }
    val absent = staff.filter { staffStatuses[it.id] == StaffAttendanceStatus.ABSENT }.map { it.name }
    val onLeave = staff.filter { staffStatuses[it.id] == StaffAttendanceStatus.LEAVE }.map { it.name }

    val todayStaffRecords = app.staffAttendanceRepository.observeForDate(todayIso).first()
    // Late is a separate flag on the record, so a late member can also be counted as present.
    val late = staff.filter { s -> todayStaffRecords.any { it.staffId == s.id && it.late } }.map { it.name }

    // Substitutions for today, one line each: "P<period> <class>: <substitute> for <original teacher>".
    val staffNames = staff.associate { it.id to it.name }
    val sectionNames = app.masterRepository.sections().first().associate { it.id to it.name }
    // Entries are ordered by period, and sortedBy keeps stored order for equal periods. The class
    // label joins class, stream and section, and only a leading "+2 " is stripped, so "+2 Science
    // A" becomes "Science A".
    val coversToday = app.timetableRepository.observeSubstitutions().first()
        .filter { !it.isDeleted && it.date == todayIso }
        .sortedBy { it.period }
        .map { sub ->
            val klass = listOfNotNull(classes[sub.classId], streams[sub.streamId], sectionNames[sub.sectionId])
                .joinToString(" ").removePrefix("+2 ")
            // staffNames holds only active, non-deleted staff, so a substitute outside that set
            // shows as "?".
            val covering = staffNames[sub.substituteStaffId] ?: "?"
            // With no original teacher, the " for …" part is omitted entirely rather than shown as
            // "?".
            val original = sub.originalStaffId?.let { " for ${staffNames[it] ?: "?"}" }.orEmpty()
            "P${sub.period} $klass: $covering$original"
        }

    // Pending delete requests, fees and enquiries
    val deletePending = app.deleteRequestRepository.observeAll().first()
        .count { it.status == "PENDING" }
    // Fee rows are queried only when fees are included, with today as both ends of the range.
    // Pending delete requests above are counted regardless of date.
    val fees = if (includeFees) app.feeRepository.collectionInRange(todayIso, todayIso) else emptyList()
    val enquiriesNew = app.enquiryRepository.observeAll().first()
        .count { !it.isDeleted && it.enquiryDate == todayIso }
    val followUps = app.enquiryRepository.observeFollowUpsDueCount().first().toInt()

    // Absence streaks over the last 45 days, longest first
    val studentsById = activeStudents.associateBy { it.id }
    // The window runs from 45 days ago through today, inclusive of today via daysAgo(0).
    val history = app.attendanceRepository.observeForDateRange(
            com.sollelor.juniorcollege.util.AbsenceStreaks.daysAgo(45),
            com.sollelor.juniorcollege.util.AbsenceStreaks.daysAgo(0)
        ).first()
    // Streaks are kept only for active ids. Every key then also exists in studentsById, which is
    // what lets getValue below avoid throwing.
    val streaks = com.sollelor.juniorcollege.util.AbsenceStreaks.compute(history)
        .filterKeys { it in activeIds }
        .entries.sortedByDescending { it.value.days }
        .map { (id, s) ->
            val st = studentsById.getValue(id)
            // A blank or unknown class drops the parentheses, giving for example "Name 5 days"
            // instead of "Name (XI) 5 days".
            val cls = st.classId?.let(classes::get).orEmpty()
            "${st.studentName}${if (cls.isNotBlank()) " ($cls)" else ""} ${s.days} days"
        }

    val birthdays = app.studentRepository.birthdaysToday().first().map { it.studentName }

    // Locale.ENGLISH keeps weekday and month abbreviations in English whatever the phone language
    // is.
    val dateText = java.text.SimpleDateFormat("EEE, dd-MMM-yyyy", java.util.Locale.ENGLISH).format(now)

    // feesToday is null rather than zero when fees are excluded, so the two cases stay distinct.
    // feeReceiptsToday is then 0, because fees is an empty list.
    return DailySummary.text(
        DailySummary.Input(
            collegeName = college?.name?.takeIf { it.isNotBlank() } ?: "Example College",
            dateDisplay = dateText,
            holidayName = holiday,
            classLines = attendanceText,
            classesNotMarked = unmarked,
            staffTotal = staff.size,
            staffPresent = present,
            staffAbsent = absent,
            staffLeave = onLeave,
            feesToday = if (includeFees) fees.sumOf { it.amount } else null,
            feeReceiptsToday = fees.size,
            newEnquiriesToday = enquiriesNew,
            enquiryFollowUpsDue = followUps,
            absentStreaks = streaks,
            birthdays = birthdays,
            lateStaff = late,
            coversToday = coversToday,
            pendingDeletes = deletePending
        )
    )
}
