/*
 * Shows a dashboard card of the classes running now and lets admins assign a free teacher to an
 * uncovered period, all computed from one LiveInputs snapshot. A clock state ticks every 30
 * seconds, and TimetableLive.rows turns the snapshot, that time and today's date into display rows
 * with their cover needs. Tapping Assign on a need opens a dialog that lists candidates from
 * TimetableLogic.candidatesFor and reports the pick through onAssign. liveInputsFlow builds the
 * snapshot by combining the timetable, master, staff, attendance, holiday and exam repository
 * flows, so the card redraws whenever any of them changes.
 */
package com.sollelor.juniorcollege.ui.screens.dashboard

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.sollelor.juniorcollege.data.local.entity.ExamScheduleEntity
import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.local.entity.SubstitutionEntity
import com.sollelor.juniorcollege.data.local.entity.TimetableEntryEntity
import com.sollelor.juniorcollege.data.local.entity.TimetablePeriodEntity
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.HolidayRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.data.repository.TimetableRepository
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.StaffTools
import com.sollelor.juniorcollege.util.TimetableBuilder
import com.sollelor.juniorcollege.util.TimetableClock
import com.sollelor.juniorcollege.util.TimetableLive
import com.sollelor.juniorcollege.util.TimetableLogic

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Card listing the classes running right now (from TimetableLive.rows) with alerts for periods whose
 * teacher is away and nobody covers them; admins can assign a free teacher from here.
 */
@Composable
fun LiveClassesCard(live: LiveInputs, isAdmin: Boolean, onOpen: () -> Unit, onAssign: (TimetableLogic.CoverNeed, StaffEntity, String) -> Unit) {
    // Held only so the assignment dialog can start an SMS activity.
    val context = LocalContext.current
    // The current time is kept as state, so replacing it with a fresh Calendar every 30 seconds
    // recomposes the card and moves it on to the current period.
    var now by remember { mutableStateOf(Calendar.getInstance()) }
    // Refresh the clock every 30 seconds.
    LaunchedEffect(Unit) { while (true) { delay(30_000); now = Calendar.getInstance() } }

    // The header reads DAY_LABELS at day - 1, so this value is treated as 1-based there.
    val day = TimetableLive.today(now)
    // Date key for holidays, the day's clock, exams, check-in and assignments; Locale.US keeps the
    // digits and format the same whatever the device language.
    val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.time)
    // Keyed on the minute field rather than the whole Calendar, so two ticks inside one minute
    // reuse the rows. For example, ticks at 10:04:40 and 10:05:10 change the minute from 4 to 5
    // and recompute, while 10:05:40 keeps the cached rows; on days outside the layout or on
    // holidays the list is empty.
    val rows = remember(live, now.get(Calendar.MINUTE), day) {
        if (day in live.days && !live.holidays.containsKey(today))
            TimetableLive.rows(
                live.entries, live.subs, live.clockOn(today), day, TimetableLive.nowMinutes(now), today,
                live.staffNames, { c, st, sec -> live.label(c, st, sec) }, live.status,
                live.notCheckedIn(day, TimetableLive.nowMinutes(now)).map { it.id }.toSet(),
                { c, st -> live.examFor(today, c, st) },
            )
        else emptyList()
    }
    // The need chosen for assignment; while it is non-null the dialog below is shown.
    var assigning by remember { mutableStateOf<TimetableLive.Need?>(null) }

    // Hidden when there is no timetable or it is outside college hours.
    if (live.entries.none { !it.isDeleted } || !TimetableLive.inCollegeHours(TimetableLive.nowMinutes(now))) return
    val red = StatusColors.bad
    // A tap anywhere on the card outside the Assign buttons goes to onOpen.
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(10.dp).background(StatusColors.good, CircleShape))
                Spacer(Modifier.width(8.dp))
                Text("Ongoing classes", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                // getOrNull with orEmpty leaves the day label blank for an out-of-range day
                // instead of throwing; only the time follows.
                Text("${TimetableLogic.DAY_LABELS.getOrNull(day - 1).orEmpty()} " +
                        SimpleDateFormat("h:mm a", Locale.US).format(Date(now.timeInMillis)),
                    color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelMedium)
            }
            // Shown when today is not one of the layout's days; rows are empty in that case.
            if (day !in live.days) Text("No classes today.", color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall)
            // A blank note still shows "Holiday. No classes.", and a non-blank one is appended
            // after a dash.
            live.holidays[today]?.let { note -> Text("Holiday${if (note.isNotBlank()) " — $note" else ""}. No classes.", style = MaterialTheme.typography.bodyMedium) }
            rows.forEach { r ->
                HorizontalDivider(Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outlineVariant)
                // States other than class, break and exam fall back to the outline colour.
                val lineColor = when (r.state) {
                    TimetableLive.State.CLASS -> StatusColors.good
                    TimetableLive.State.BREAK -> StatusColors.breakLine
                    TimetableLive.State.EXAM -> StatusColors.exam
                    else -> MaterialTheme.colorScheme.outline
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).background(lineColor, CircleShape))
                    Spacer(Modifier.width(6.dp))
                    // short trims the label; for example "+2 First Year Science Sec A" becomes
                    // "First Year Science Sec A", then "1st Science Sec A", then "1st Sci Sec A",
                    // and finally "1st Sci A".
                    Text(short(r.label), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text(r.time, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                }
                // Teachers are appended only when present, and only running classes get the
                // primary colour and semi-bold weight.
                Text(r.subject + if (r.teachers.isNotBlank()) " — " + r.teachers else "",
                    color = if (r.state == TimetableLive.State.CLASS) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (r.state == TimetableLive.State.CLASS) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium)
                // Extra line from the row, shown only when it has text.
                if (r.next.isNotBlank()) Text(r.next, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                // One warning line per uncovered period in the row; n.now picks "Now" or "Next",
                // and an unknown staff id falls back to "Teacher".
                r.needs.forEach { n ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "⚠ ${if (n.now) "Now" else "Next"} P${n.entry.period}: ${live.staffNames[n.absentId] ?: "Teacher"} " +
                                when {
                                    // Not checked in takes precedence over leave, and every other
                                    // reason reads as absent; the dialog uses the same order.
                                    n.notCheckedIn -> "has not checked in"
                                    n.reason == StaffAttendanceStatus.LEAVE -> "is on leave"
                                    else -> "is absent"
                                } + " — no one assigned",
                            color = red, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium, modifier = Modifier.weight(1f),
                        )
                        if (isAdmin) {
                            // remember(n) keeps one lambda per need across recompositions; the
                            // click only stores the need, which opens the dialog.
                            val onAssignClick = remember(n) { { assigning = n; Unit } }
                            TextButton(onClick = onAssignClick) { Text("Assign") }
                        }
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            Text("Tap to open the timetable", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
        }
    }
    // This gap follows the card only when the card is shown, because of the early return above.
    Spacer(Modifier.height(12.dp))

    // Assign a free teacher to an uncovered period.
    assigning?.let { need ->
        val e = need.entry
        // Group label and period time are recomputed from the entry's class, stream and section
        // each time the dialog recomposes.
        val where = live.label(e.classId, e.streamId, e.sectionId)
        // Uses today's clock, which may be a special-day timetable, so the shown time matches the
        // bells actually in force; a blank time is left out of the header.
        val time = live.clockOn(today).forGroup(e.classId, e.streamId, e.sectionId).time(e.period)
        val absentName = live.staffNames[need.absentId] ?: "the teacher"
        // Recomputed only when the need or the snapshot changes. The fourth CoverNeed argument is
        // null, and this month's cover counts from coversInMonth go in with the other inputs; the
        // order in which candidates come back is candidatesFor's.
        val free = remember(need, live) {
            TimetableLogic.candidatesFor(
                TimetableLogic.CoverNeed(e, need.absentId, need.reason, null), today, live.staff, live.entries,
                live.subs, live.status, live.classNames, live.streamNames, live.sectionNames,
                live.clockOn(today), TimetableLogic.coversInMonth(live.subs, today),
            )
        }
        // Staff assigned from this dialog; switches it to the result view.
        var done by remember(need) { mutableStateOf<StaffEntity?>(null) }
        // Dismissing clears the need. Because done is keyed on the need, opening the dialog for
        // another period starts again at the pick list.
        AlertDialog(
            onDismissRequest = { assigning = null },
            title = { Text(if (done != null) "Duty assigned" else "Assign duty") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Header such as "group · P3 (time) · subject", where time and subject appear
                    // only when non-blank.
                    Text("$where · P${e.period}${if (time.isNotBlank()) " ($time)" else ""}" +
                            if (e.subject.isNotBlank()) " · ${e.subject}" else "",
                        fontWeight = FontWeight.SemiBold)
                    // Same reason order as the card warning: not checked in, then on leave,
                    // otherwise absent.
                    Text("In place of $absentName (${if (need.notCheckedIn) "not checked in"
                        else if (need.reason == StaffAttendanceStatus.LEAVE) "on leave" else "absent"})",
                        color = red, style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(8.dp))
                    // Once a teacher is picked the dialog shows the result instead of the list and
                    // stays open until Done or dismiss.
                    if (done != null) {
                        // Copied into a local because done is a delegated var, which Kotlin cannot
                        // smart-cast to non-null.
                        val teacher = done!!
                        Text("${teacher.name} will take this period. It now shows on the Dashboard and in " +
                                "Timetable → Cover & free staff.")
                        // The SMS shortcut appears only when the assigned teacher has a phone
                        // number.
                        if (teacher.phone.isNotBlank()) {
                            // ACTION_SENDTO with an smsto: URI opens a messaging app with the text
                            // prefilled through sms_body; any exception, such as no app handling
                            // the intent, is caught, so the tap then does nothing. The button
                            // label uses the first word of the name, or the whole name if it has
                            // no space.
                            TextButton(onClick = {
                                val message = "You are engaged (Duty) in $where in P${e.period}" +
                                    (if (time.isNotBlank()) " ($time)" else "") +
                                    (if (e.subject.isNotBlank()) " · ${e.subject}" else "") +
                                    ", covering for $absentName."
                                try { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${teacher.phone}")).putExtra("sms_body", message)) }
                                catch (_: Exception) { }
                            }) { Text("Text ${teacher.name.substringBefore(' ')} (${teacher.phone})") }
                        }
                    } else if (free.isEmpty()) {
                        // Shown when candidatesFor returns no one.
                        Text("Nobody is free at that time.", style = MaterialTheme.typography.bodySmall)
                    } else {
                        Text("Free at that time (fewest covers this month first) — tap to assign:",
                            style = MaterialTheme.typography.labelMedium)
                        // Each candidate row reports through onAssign with a fresh CoverNeed and
                        // today's date, then sets done, which switches the dialog to its result
                        // view. Persisting the cover is left to the caller.
                        free.forEach { c ->
                            val onClick = remember(onAssign, need, c, today) {
                                {
                                    onAssign(TimetableLogic.CoverNeed(need.entry, need.absentId, need.reason, null), c.staff, today)
                                    done = c.staff
                                    Unit
                                }
                            }
                            Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Text(c.staff.name, fontWeight = FontWeight.SemiBold)
                                    // Subject list is optional; "attendance not marked" flags
                                    // candidates whose attendance flag is false.
                                    Text((if (c.staff.subjects.isNotBlank()) c.staff.subjects + " · " else "") +
                                            "${c.loadToday} period(s) today" +
                                            (if (c.attendanceMarked) "" else " · attendance not marked"),
                                        color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
                                }
                                Text("Assign", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                            }
                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        }
                    }
                }
            },
            confirmButton = {
                val onClose = remember { { assigning = null } }
                TextButton(onClick = onClose) { Text(if (done != null) "Done" else "Cancel") }
            },
        )
    }
}

/** Compacts a class label for the live list. */
fun short(label: String): String = label.removePrefix("+2 ")
    .replace("First Year", "1st", true).replace("Second Year", "2nd", true)
    .replace("Science", "Sci", true).replace("Commerce", "Com", true)
    .replace("Sec ", "")

/**
 * Kotlin's typed combine takes at most five flows, so related sources are first bundled into
 * lists, a Triple and a Pair and unpacked below. Nothing is emitted until every source has emitted
 * at least once. today is fixed at call time, so attendance stays tied to that date and a new date
 * needs a new flow.
 */
fun liveInputsFlow(
    timetableRepository: TimetableRepository, masterRepository: MasterRepository, staffRepository: StaffRepository,
    staffAttendanceRepository: StaffAttendanceRepository, holidayRepository: HolidayRepository,
    examModuleRepository: ExamModuleRepository, today: String,
): Flow<LiveInputs> = combine(
    combine(
        timetableRepository.observeEntries(),
        timetableRepository.observeSubstitutions(),
        timetableRepository.observePeriods(),
        timetableRepository.observeLayoutJson(),
        timetableRepository.observeSetting("timetable:bells"),
    ) { entries, subs, periods, layoutJson, bells -> listOf(entries, subs, periods, layoutJson, bells) },
    combine(masterRepository.classes(), masterRepository.allStreams(), masterRepository.sections()) { cl, st, sec -> Triple(cl, st, sec) },
    staffRepository.observeAll(),
    combine(staffAttendanceRepository.observeForDate(today), timetableRepository.observeSetting("staff:checkin")) { x, y -> x to y },
    combine(holidayRepository.observeAll(), timetableRepository.observeSetting("timetable:special"),
        examModuleRepository.observeAllSchedule(), examModuleRepository.observeSubjects()) { hol, sp, ex, sub -> listOf(hol, sp, ex, sub) },
) { trows, names, staff, ratt, misc ->
    val (classes, streams, sections) = names
    // Today's attendance records paired with the raw check-in setting JSON.
    val (attendance, checkInJson) = ratt
    // Unchecked casts whose indices follow the order of the bundled lists above; reordering those
    // flows makes these casts fail at runtime.
    val holidays = misc[0] as List<HolidayEntity>
    val special = misc[1] as String
    val exams = misc[2] as List<ExamScheduleEntity>
    // Subject id to name, taken from the exam module's subjects.
    val subjectNames = (misc[3] as List<SubjectEntity>).associate { it.id to it.name }
    val periods = trows[2] as List<TimetablePeriodEntity>
    // Parsed with the period count, and its days decide which weekdays show classes on the card.
    val layout = TimetableBuilder.parseLayout(trows[3] as String, periods.size)
    // Id-to-name maps shared by every clock and passed on for labels and candidate lookup.
    val cLabel = classes.associate { it.id to it.name }
    val streamLabel = streams.associate { it.id to it.name }
    val sectionLabel = sections.associate { it.id to it.name }
    // Builds the default clock plus one clock per special-day key from parseSpecial, each with
    // that day's bells. Deleted holidays are dropped and the rest keyed by date, where associate
    // keeps the last note for a duplicate date. Attendance is given both as a staff-id-to-status
    // map, last record winning, and as the raw list.
    LiveInputs(
        trows[0] as List<TimetableEntryEntity>, trows[1] as List<SubstitutionEntity>,
        TimetableClock.Clock(periods, layout, TimetableClock.parseBells(trows[4] as String), cLabel, streamLabel, sectionLabel),
        TimetableClock.parseSpecial(special).mapValues { (_, sp) ->
            TimetableClock.Clock(periods, layout, TimetableClock.parseBells(trows[4] as String), cLabel, streamLabel, sectionLabel, sp.bells)
        },
        holidays.filterNot { it.isDeleted }.associate { it.date to it.note },
        layout.days, staff, attendance.associate { it.staffId to it.status },
        cLabel, streamLabel, sectionLabel, exams,
        subjectNames, StaffTools.parseCheckIn(checkInJson), attendance,
    )
}
