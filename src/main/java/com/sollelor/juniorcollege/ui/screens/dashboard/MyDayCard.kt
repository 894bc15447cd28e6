/*
 * Builds the dashboard's two per-staff cards from a shared LiveInputs: the day's own and cover
 * periods, plus alerts. MyDayCard gets the sorted periods from myPeriods, checks attendance only
 * for groups the staff member teaches themselves, and passes all periods, covers included, to
 * lessonLogPending. A minute ticker updates nowMin so the running, done and pending states refresh
 * without new data. AlertsCard gets its list from AlertNotifier and posts notifications again
 * whenever the set of alert keys changes. Neither card draws anything, not even its trailing
 * spacer, when it returns early.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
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
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.LessonLogEntity
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.AlertNotifier
import com.sollelor.juniorcollege.util.TimetableLive
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Shortens a group label for one-line display, e.g. "+2 First Year Science Sec A" -> "1st Sci A". */
fun shortName(label: String): String = label
    .removePrefix("+2 ")
    .replace("First Year", "1st", ignoreCase = true).replace("Second Year", "2nd", ignoreCase = true)
    .replace("Science", "Sci", ignoreCase = true).replace("Commerce", "Com", ignoreCase = true)
    .replace("Sec ", "")

/** Per-staff "today": periods with timing, missing attendance and lesson-log reminders; refreshes every minute. */
@Composable
fun MyDayCard(me: StaffEntity, live: LiveInputs, onAttendance: () -> Unit, onLessonLog: () -> Unit) {
    // The cast reaches the repositories and throws ClassCastException if the application is any
    // other class.
    val app = LocalContext.current.applicationContext as SollelorApp
    // The date is remembered, so it stays fixed while the card is composed, and the attendance
    // query below keeps one date string.
    val date = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    val day = TimetableLive.today()
    var nowMin by remember { mutableStateOf(TimetableLive.nowMinutes()) }
    // Keyed on Unit, so the loop starts once and is cancelled when the card leaves composition.
    // Each write to nowMin triggers a recomposition.
    LaunchedEffect(Unit) { while (true) { delay(60_000); nowMin = TimetableLive.nowMinutes() } }
    val students by app.studentRepository.observeAllActive().collectAsState(emptyList())
    // Wrapped in remember so recompositions reuse the same flow instead of restarting collection.
    val attendance by remember { app.attendanceRepository.observeForDate(date) }.collectAsState(emptyList())
    val lessons by app.officeRepository.observeLessons().collectAsState(emptyList())

    // All state and flow collection sits above this return, so it is set up the same way whether
    // the card shows or not.
    if (day !in live.days || date in live.holidays) return
    val clock = live.clockOn(date)
    val periods = myPeriods(me, live, date, day)
    // Only own periods (own = true) are checked for attendance. Cover periods are left out.
    val own = periods.filter { it.own }
    // Groups I teach today where nobody's attendance is marked yet.
    val myGroups = own.map { Triple(it.classId, it.streamId, it.sectionId) }.distinct()
    // A set keeps the per-student membership check cheap.
    val marked = attendance.map { it.studentId }.toSet()
    // A group counts as not taken only if it has active students and none of them has a row for
    // today. With 40 students and one marked, it counts as taken. A section of 0L matches every
    // section of that class and stream.
    val notTaken = myGroups.filter { (c, s, sec) ->
        val strength = students.filter { it.classId == c && it.streamId == s && (sec == 0L || it.sectionId == sec) }
        strength.isNotEmpty() && strength.none { it.id in marked }
    }
    // Covers are included here, so a covered period also needs a lesson log.
    val logPending = lessonLogPending(periods, lessons, date, nowMin)
    if (periods.isEmpty() && notTaken.isEmpty()) return

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text("My day — ${me.name}", fontWeight = FontWeight.Bold)
            if (periods.isEmpty()) Text("No periods today.", color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall)
            periods.forEach { p ->
                val running = p.s <= nowMin && nowMin < p.e
                // A missing window gives e = 0, and such a period is never marked done.
                val done = p.e in 1..nowMin
                val tag = if (running) "  ● now" else ""
                val line = "P${p.period} " +
                    "${clock.forGroup(p.classId, p.streamId, p.sectionId).time(p.period)} · ${p.text}$tag"
                Text(
                    line,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = if (running) FontWeight.Bold else FontWeight.Normal,
                    color = when {
                        // The first matching case wins: running, then done, then cover, so an
                        // ended cover period shows as done.
                        running -> StatusColors.good
                        done -> MaterialTheme.colorScheme.outline
                        // myPeriods puts "COVER" in the text of substitute periods only.
                        p.text.contains("COVER") -> MaterialTheme.colorScheme.primary
                        else -> MaterialTheme.colorScheme.onSurface
                    }
                )
            }
            if (notTaken.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                val groups = notTaken.joinToString(", ") { (c, s, sec) -> shortName(live.label(c, s, sec)) }
                Text(
                    "Attendance not taken yet: $groups", color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = onAttendance)
                )
            }
            if (logPending.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // The text before " · " is the short group label that myPeriods puts in front.
                Text(
                    "Lesson log to write (${logPending.size}): " +
                        logPending.joinToString(", ") { "P${it.period} ${it.text.substringBefore(" · ")}" },
                    color = StatusColors.warn, style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickable(onClick = onLessonLog)
                )
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}

/** Lists the alerts for this staff member and posts notifications for them. */
@Composable
fun AlertsCard(me: StaffEntity, live: LiveInputs) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val leaves by app.officeRepository.observeLeaves().collectAsState(emptyList())

    // The first lambda shortens group labels. The second formats an alert's period time using the
    // clock for that alert's own date.
    val alerts = AlertNotifier.alertsFor(
        me, live.subs, leaves, live.staffNames,
        { c, s, sec -> shortName(live.label(c, s, sec)) }
    ) { x -> live.clockOn(x.date).forGroup(x.classId, x.streamId, x.sectionId).time(x.period) }
    // Notify again whenever the set of alert keys changes.
    LaunchedEffect(alerts.map { it.key }) { AlertNotifier.notifyNew(context, alerts) }
    // The return comes after the effect, so notifyNew still runs when the alert list is empty.
    if (alerts.isEmpty()) return
    Card(Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(Modifier.padding(12.dp)) {
            Text("Alerts", fontWeight = FontWeight.Bold)
            alerts.forEach { Text("• ${it.text}", style = MaterialTheme.typography.bodySmall) }
        }
    }
    Spacer(Modifier.height(12.dp))
}

/** My own timetable entries (on a normal day, not a holiday) plus anything I'm covering, sorted by time. */
fun myPeriods(me: StaffEntity, live: LiveInputs, date: String, day: Int): List<MyPeriod> {
    // The same guard as in MyDayCard, so any other caller also gets an empty list on off days and
    // holidays.
    if (day !in live.days || date in live.holidays) return emptyList()
    val clock = live.clockOn(date)
    // Only today's non-deleted substitutions are used, both to remove replaced own periods and to
    // find covers.
    val todaysSubs = live.subs.filter { !it.isDeleted && it.date == date }
    val own = live.entries.filter { !it.isDeleted && it.day == day && me.id in it.teachers() }
        // Skip exam periods.
        .filter { e -> !live.isExamPeriod(date, e.classId, e.streamId, e.sectionId, e.period) }
        .filter { e ->
            todaysSubs.none {
                // An own period is dropped when a substitution names this staff member as the
                // original teacher for the same period, class, stream and section.
                it.period == e.period && it.classId == e.classId && it.streamId == e.streamId &&
                    it.sectionId == e.sectionId && it.originalStaffId == me.id
            }
        }
        .map { e ->
            val w = clock.win(e)
            // A missing start or end becomes 0. A 0 start sorts first, and a 0 end never counts as
            // done or pending.
            MyPeriod(w.s ?: 0, w.e ?: 0, e.period, e.classId, e.streamId, e.sectionId,
                "${shortName(live.label(e.classId, e.streamId, e.sectionId))} · ${e.subjectOf(me.id)}", true)
        }
    val covering = todaysSubs.filter { it.substituteStaffId == me.id }
        .filter { !live.isExamPeriod(date, it.classId, it.streamId, it.sectionId, it.period) }
        .map { s ->
            val w = clock.win(day, s.period, s.classId, s.streamId, s.sectionId)
            // Gives " for <name>", or " for ?" when the original teacher's name is not in
            // staffNames, or nothing when there is no original staff id.
            val who = s.originalStaffId?.let { " for ${live.staffNames[it] ?: "?"}" } ?: ""
            MyPeriod(w.s ?: 0, w.e ?: 0, s.period, s.classId, s.streamId, s.sectionId,
                "${shortName(live.label(s.classId, s.streamId, s.sectionId))} · COVER$who", false)
        }
    // Sorted by start time. The own flag stays true for timetable entries and false for covers, so
    // the two kinds can be told apart.
    return (own + covering).sortedBy { it.s }
}

/** Periods that have ended but have no non-deleted lesson log for that date, class, stream, period and section. */
fun lessonLogPending(
    periods: List<MyPeriod>, lessons: List<LessonLogEntity>, date: String, nowMin: Int
): List<MyPeriod> = periods.filter { p ->
    p.e in 1..nowMin && lessons.none {
        // A log with section 0L covers every section of the period's group. A log for section 3
        // does not cover a period whose section is 0L.
        !it.isDeleted && it.date == date && it.classId == p.classId && it.streamId == p.streamId &&
            it.period == p.period && (it.sectionId == 0L || it.sectionId == p.sectionId)
    }
}
