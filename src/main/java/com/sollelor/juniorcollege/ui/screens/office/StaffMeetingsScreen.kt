/*
 * Shows the staff meetings read from the local DAO flow and lets staff add, edit, take attendance
 * for, write minutes for and delete them. Each card's buttons in meetingsContent set one of four
 * nullable meeting states in StaffMeetingsScreen, and each non-null state brings up its own dialog
 * at the end of the screen. Confirming a dialog stores the changed copy through the sync
 * repository in a coroutine, toasts, and clears the state to close it. Added or edited meetings
 * are also posted to Staff Messages, and minutes can be exported as a PDF from either the saved or
 * the still-unsaved text.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.foundation.clickable
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.StaffMeetingEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.StaffMeetingLogic
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Staff Meetings: the meeting list plus dialogs for editing a meeting,
 * marking attendance, writing minutes and deleting a meeting.
 */
@Composable
fun StaffMeetingsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The application object must be a SollelorApp; otherwise this cast throws ClassCastException.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // canEdit gates the add button and the Remind, Attendance, Minutes and Edit buttons. isAdmin,
    // read just below, gates only Delete.
    val canEdit = canUse("notices", "staff")
    val isAdmin = LocalIsAdmin.current

    // The list is empty until the flow first emits and is shown in the order the flow gives.
    // startNewMeeting copies time and venue from its first element.
    val meetings by app.staffCommsDao.observeMeetings()
        .collectAsState(initial = emptyList())
    val staff by app.staffRepository.observeAll()
        .collectAsState(initial = emptyList())
    // The college details are null until loaded, so shared minutes fall back to the placeholder
    // name until then.
    val college by app.masterRepository.collegeDetails()
        .collectAsState(initial = null)

    // When non-null, MeetingEditor is shown for this meeting. startNewMeeting also reads it, so a
    // second tap on the add button keeps the meeting already being edited.
    var editing by remember { mutableStateOf<StaffMeetingEntity?>(null) }
    var attendance by remember { mutableStateOf<StaffMeetingEntity?>(null) }
    var minutesOf by remember { mutableStateOf<StaffMeetingEntity?>(null) }
    var deleting by remember { mutableStateOf<StaffMeetingEntity?>(null) }
    // Cards compare this against m.date as plain strings. That gives date order only when both are
    // in the same zero-padded year-month-day form.
    val today = todayIso()

    // Stamps the meeting and stores it, then reports `done`.
    fun save(m: StaffMeetingEntity, done: String) {
        scope.launch {
            app.syncRepository.saveStaffMeeting(m.copy(updatedAt = System.currentTimeMillis()))
            toast(context, done)
        }
    }

    // Layout of the minutes lives in StaffMeetingLogic; here only the college name.
    fun minutesText(m: StaffMeetingEntity): String {
        // A null college, a null name or a blank name all give the placeholder heading.
        val name = college?.name?.takeIf { value -> value.isNotBlank() } ?: "Example College"
        return StaffMeetingLogic.minutesText(name, m.title, FlexibleDate.toDisplay(m.date),
            m.time, m.venue, m.agenda, m.presentList(), m.absentList(), m.minutes)
    }

    AppScaffold(navController, "Staff Meetings", "staff_meetings", userName, onLogout,
        floatingActionButton = {
            if (canEdit) {
                // If no editor is open, a tap creates a fresh meeting. If one is open, the tap
                // keeps the meeting already being edited.
                ExtendedFloatingActionButton(
                    onClick = { editing = startNewMeeting(userName, meetings, editing) },
                    icon = { Icon(Icons.Default.Add, null) },
                    text = { Text("New meeting") }
                )
            }
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Cards never open dialogs themselves; they only hand their meeting to these setters.
            meetingsContent(meetings, canEdit, today, scope, app, userName, context,
                onAttendance = { attendance = it }, onMinutes = { minutesOf = it },
                college = college, isAdmin = isAdmin, onEdit = { editing = it },
                onDelete = { deleting = it })
        }
    }

    // The saved meeting counts as new when no listed meeting has its uid. Saving and notifying run
    // as separate coroutines, so the message may post before the store finishes. The editor closes
    // at once, without waiting for the save.
    editing?.let { start ->
        MeetingEditor(start, onDismiss = { editing = null }, onSave = { saved ->
            val isNew = meetings.none { m -> m.uid == saved.uid }
            save(saved, if (isNew) "Meeting added" else "Meeting saved")
            scope.launch { notifyStaffMeeting(app, userName, isNew, saved) }
            editing = null
        })
    }

    // Only active, non-deleted staff are offered, sorted case-insensitively and trimmed. Saved
    // names are matched against these exact strings.
    attendance?.let { m ->
        val names = staff.filter { it.isActive && !it.isDeleted }
            .sortedBy { s -> s.name.lowercase() }.map { s -> s.name.trim() }
        // The ticks are keyed on the meeting uid, so they survive recomposition while this dialog
        // is open. When no attendance has been recorded (present and absent both blank), everyone
        // starts ticked. Otherwise the saved present list is used; for example, present "A\nB" and
        // absent "C" starts with A and B ticked and C not.
        val ticked = remember(m.uid) {
            mutableStateListOf<String>().apply {
                addAll(if (m.present.isBlank() && m.absent.isBlank()) {
                    names
                } else {
                    m.presentList()
                })
            }
        }
        // Save writes present as the ticked names and absent as every offered name not ticked,
        // each one name per line. This is the format presentList and absentList read back.
        AlertDialog(onDismissRequest = { attendance = null },
            confirmButton = {
                TextButton(onClick = {
                    save(m.copy(
                        present = ticked.joinToString("\n"),
                        absent = names.filterNot { n -> n in ticked }.joinToString("\n")
                    ), "Attendance saved")
                    attendance = null
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { attendance = null }) { Text("Cancel") }
            },
            title = { Text("Who came — ${FlexibleDate.toDisplay(m.date)}") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text("Untick anyone who did not come.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.outline)
                    if (names.isEmpty()) Text("No staff in the Staff Directory yet.")
                    names.forEach { n ->
                        Row(Modifier.fillMaxWidth().clickable {
                            // Tapping the row toggles the name. The checkbox sets it from its new
                            // value, so both stay in step with the same list.
                            if (n in ticked) ticked.remove(n) else ticked.add(n)
                        }, verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = n in ticked,
                                onCheckedChange = { on ->
                                    if (on) ticked.add(n) else ticked.remove(n)
                                })
                            Text(n)
                        }
                    }
                    // The count updates live because the ticked list is snapshot state.
                    Text("Present ${ticked.size} of ${names.size}",
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(top = 6.dp))
                }
            })
    }

    minutesOf?.let { m ->
        var text by remember(m.uid) { mutableStateOf(m.minutes) }
        AlertDialog(onDismissRequest = { minutesOf = null },
            confirmButton = {
                TextButton(onClick = {
                    save(m.copy(minutes = text.trim()), "Minutes saved")
                    minutesOf = null
                }) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Shares the text as typed, so the PDF can include unsaved edits; Cancel still
                    // discards them afterwards.
                    TextButton(onClick = {
                        shareMinutes(context, m, text, college)
                    }) { Text("Share PDF") }
                    TextButton(onClick = { minutesOf = null }) { Text("Cancel") }
                }
            },
            title = { Text("Minutes of the meeting") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    Text("One decision or point per line.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.outline)
                    OutlinedTextField(text, { text = it }, modifier = Modifier.fillMaxWidth(),
                        label = { Text("Minutes") }, minLines = 8)
                }
            })
    }

    // The dialog closes before the deletion finishes. Deletion is by uid alone; the rest of the
    // meeting is used only for the message.
    deleting?.let { m ->
        AlertDialog(onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        app.syncRepository.deleteStaffMeeting(m.uid)
                        toast(context, "Meeting deleted")
                    }
                    deleting = null
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Cancel") } },
            title = { Text("Delete this meeting?") },
            text = { Text("${FlexibleDate.toDisplay(m.date)} — \"${m.title}\" will be removed from every phone and the website.") })
    }
}

@Composable
fun MeetingEditor(start: StaffMeetingEntity, onDismiss: () -> Unit, onSave: (StaffMeetingEntity) -> Unit) {
    // Each field is copied once when the editor enters composition. Edits stay local until Save
    // and vanish on Cancel.
    var date by remember { mutableStateOf(start.date) }
    var time by remember { mutableStateOf(start.time) }
    var title by remember { mutableStateOf(start.title) }
    var venue by remember { mutableStateOf(start.venue) }
    var agenda by remember { mutableStateOf(start.agenda) }
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(start.copy(
                    date = FlexibleDate.normalizeToIso(date) ?: date, time = time.trim(),
                    title = title.ifBlank { "Staff meeting" }, venue = venue.trim(),
                    agenda = agenda.trim()
                ))
            }, enabled = date.isNotBlank()) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Staff meeting") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                DateField("Date", date, { date = it }, Modifier.fillMaxWidth(), false)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top) {
                    OutlinedTextField(time, { time = it }, modifier = Modifier.weight(1f),
                        label = { Text("Time") }, singleLine = true)
                    OutlinedTextField(venue, { venue = it }, modifier = Modifier.weight(1f),
                        label = { Text("Venue") }, singleLine = true)
                }
                OutlinedTextField(title, { title = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Title") }, singleLine = true)
                OutlinedTextField(agenda, { agenda = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Agenda") }, minLines = 5)
            }
        })
}

/** Stamps [m] and stores it (and sends it to the cloud), then says [done]. */
internal fun saveStaffMeeting(scope: CoroutineScope, app: SollelorApp, context: Context, m: StaffMeetingEntity, done: String) {
    scope.launch {
        app.syncRepository.saveStaffMeeting(m.copy(updatedAt = System.currentTimeMillis()))
        toast(context, done)
    }
}

/** The minutes of [m] as shared text, headed with the [college] name. */
internal fun minutesText(college: String, m: StaffMeetingEntity): String =
    StaffMeetingLogic.minutesText(college, m.title, FlexibleDate.toDisplay(m.date),
        m.time, m.venue, m.agenda, m.presentList(), m.absentList(), m.minutes)

/** The minutes as typed ([text], not yet saved) as a PDF. */
internal fun shareMinutes(context: Context, m: StaffMeetingEntity, text: String, college: CollegeDetailsEntity?) {
    // A null, missing or blank college name gives the placeholder heading.
    val name = college?.name?.takeIf { it.isNotBlank() } ?: "Example College"
    // The file name is built from the raw stored date. The given text is trimmed and substituted
    // for the stored minutes, so callers choose between saved and typed minutes.
    PdfExporter.exportAndShare(context, "minutes_${m.date}", minutesText(name, m.copy(minutes = text.trim())))
}

/** A new meeting for the editor: next Saturday, at the last meeting's time and venue. An open editor keeps its meeting. */
internal fun startNewMeeting(userName: String, meetings: List<StaffMeetingEntity>, editing: StaffMeetingEntity?): StaffMeetingEntity =
    editing ?: StaffMeetingEntity(
        date = StaffMeetingLogic.nextSaturday(Calendar.getInstance()),
        time = meetings.firstOrNull()?.time.orEmpty(), venue = meetings.firstOrNull()?.venue.orEmpty(), createdBy = userName,
    )

/** Tells all staff of the meeting through Staff Messages. */
internal suspend fun notifyStaffMeeting(app: SollelorApp, userName: String, isNew: Boolean, m: StaffMeetingEntity) {
    // The heading tells staff whether the meeting is new or changed. The body is the same notice
    // text the Share notice button sends, posted under the user's name.
    app.syncRepository.postStaffMessage(if (isNew) "Staff meeting" else "Staff meeting changed",
        StaffMeetingLogic.notice(m.title, FlexibleDate.toDisplay(m.date), m.time, m.venue, m.agenda), userName)
}

/** One card per meeting, newest first; meetings on or after [today] are marked upcoming. */
internal fun LazyListScope.meetingsContent(
    meetings: List<StaffMeetingEntity>, canEdit: Boolean, today: String, scope: CoroutineScope, app: SollelorApp,
    userName: String, context: Context, onAttendance: (StaffMeetingEntity) -> Unit, onMinutes: (StaffMeetingEntity) -> Unit,
    college: CollegeDetailsEntity?, isAdmin: Boolean, onEdit: (StaffMeetingEntity) -> Unit, onDelete: (StaffMeetingEntity) -> Unit,
) {
    // Only editors are pointed to the New meeting button, since others do not see it.
    if (meetings.isEmpty()) item {
        Text(if (canEdit) "No meetings yet — tap \"New meeting\"." else "No meetings yet.", color = MaterialTheme.colorScheme.outline)
    }
    // Keying items by uid keeps each card's scroll state with its meeting when the list reorders.
    items(meetings, key = { it.uid }) { m ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text(m.title, fontWeight = FontWeight.SemiBold)
                // Blank parts are dropped before joining. For example, time "10:00" with a blank
                // venue gives the display date, " · 10:00", then " · upcoming" when the stored
                // date is not before today.
                Text(listOf(FlexibleDate.toDisplay(m.date), m.time, m.venue).filter { it.isNotBlank() }.joinToString(" · ") +
                    if (m.date >= today) " · upcoming" else "", style = MaterialTheme.typography.bodySmall)
                // Each agenda line is numbered by StaffMeetingLogic.numbered.
                if (m.agenda.isNotBlank()) Text(StaffMeetingLogic.numbered(m.agenda).joinToString("\n"), style = MaterialTheme.typography.bodySmall)
                // The counts appear only after attendance has been saved at least once.
                if (m.present.isNotBlank() || m.absent.isNotBlank()) {
                    Text("Present ${m.presentList().size} · absent ${m.absentList().size}", style = MaterialTheme.typography.bodySmall)
                }
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    TextButton(onClick = {
                        ContactActions.shareText(context, StaffMeetingLogic.notice(m.title, FlexibleDate.toDisplay(m.date), m.time, m.venue, m.agenda))
                    }) { Text("Share notice") }
                    // This uses the stored minutes, unlike the dialog's Share PDF, which uses the
                    // draft.
                    if (m.minutes.isNotBlank()) TextButton(onClick = { shareMinutes(context, m, m.minutes, college) }) { Text("Minutes PDF") }
                    if (canEdit) {
                        // This always posts with the new-meeting heading, whether or not the
                        // meeting was changed.
                        TextButton(onClick = {
                            scope.launch { notifyStaffMeeting(app, userName, true, m); toast(context, "Sent to Staff Messages") }
                        }) { Text("Remind staff") }
                        TextButton(onClick = { onAttendance(m) }) { Text("Attendance") }
                        TextButton(onClick = { onMinutes(m) }) { Text("Minutes") }
                        TextButton(onClick = { onEdit(m) }) { Text("Edit") }
                    }
                    // Delete depends only on isAdmin. An admin without edit rights still sees it,
                    // and an editor who is not an admin does not.
                    if (isAdmin) TextButton(onClick = { onDelete(m) }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}
