/*
 * Two screens, leave requests and student achievements, each a list with a dialog for new entries.
 * Leave requests are read from the office repository and filtered by whether the user is an
 * administrator, and each card's content comes from LeaveRequestCardContent. Approve and reject
 * both go through decideLeave, which saves a copy of the request with the new status and who
 * decided it. Achievements are filtered to one student and a category, and one dialog adds, edits
 * or deletes a record through the office repository.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AchievementEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveRequestEntity
import com.sollelor.juniorcollege.data.local.entity.LeaveStatus
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.LocalUsername
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Staff leave: apply (staff, dates, casual / medical / other, reason); an administrator approves
 * or rejects pending requests. Others see the requests they made or that name them.
 */
@Composable
fun LeaveRequestsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val isAdmin = LocalIsAdmin.current
    val leaves by app.officeRepository.observeLeaves().collectAsState(emptyList())
    val staff by app.staffRepository.observeAll().collectAsState(emptyList())
    var applying by remember { mutableStateOf(false) }
    // The login from LocalUsername is used to find the user's staff record, while userName is the
    // value that requests store as appliedBy.
    val login = LocalUsername.current
    // A staff record matches when its login equals the login, ignoring case. Blank logins never
    // match, so me is null when no record fits.
    val me = staff.firstOrNull { it.login.isNotBlank() && it.login.equals(login, ignoreCase = true) }
    // Administrators see every request; others see the requests they applied for under userName
    // and those that name their own staff record.
    val shown = if (isAdmin) leaves else leaves.filter { it.appliedBy == userName || (me != null && it.staffId == me.id) }

    AppScaffold(navController, "Leave Requests", "leave_requests", userName, onLogout,
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = { applying = true }, icon = { Icon(Icons.Default.Add, null) }, text = { Text("Apply for leave") })
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The empty message is its own item, because items adds nothing for an empty list.
            if (shown.isEmpty()) item { Text("No leave requests yet.", color = MaterialTheme.colorScheme.outline) }
            // Items are keyed by each request's uid.
            items(shown, key = { it.uid }) { l ->
                Card(Modifier.fillMaxWidth()) {
                    // LeaveRequestCardContent is given the request, the admin flag and what it
                    // needs to act, and its result is invoked to draw the card body.
                    LeaveRequestCardContent(l, isAdmin, navController, scope, app, userName, context).run { invoke() }
                }
            }
        }
    }

    if (applying) {
        // Staff defaults to the user's own record, or to none when there is no match.
        var staffId by remember { mutableStateOf(me?.id) }
        var from by remember { mutableStateOf(todayIso()) }
        var to by remember { mutableStateOf(todayIso()) }
        // The leave type is stored as the code CL, ML or OTHER, starting at CL.
        var type by remember { mutableStateOf("CL") }
        var reason by remember { mutableStateOf("") }
        // Counts the days that OfficeLogic.leaveDates returns for the range, with an empty set
        // passed as the third argument; the count updates as either date changes, before anything
        // is saved.
        val days = OfficeLogic.leaveDates(from, to, emptySet()).size
        // Apply needs at least one day and, for an administrator, a chosen staff member. A
        // non-administrator with no staff record applies with none, and the request carries their
        // user name.
        AlertDialog(
            onDismissRequest = { applying = false },
            confirmButton = {
                TextButton(enabled = days > 0 && (staffId != null || !isAdmin), onClick = {
                    val who = staff.firstOrNull { it.id == staffId }
                    val clash = leaves.any {
                        // A clash is any request that is not rejected (so pending or approved)
                        // whose dates overlap the new range. It must be for the same staff id, or
                        // for the user's name when no staff is chosen. A clash shows a toast and
                        // returns before the dialog closes, so the user can change the dates.
                        it.status != LeaveStatus.REJECTED && (if (who != null) it.staffId == who.id else it.staffName == userName) &&
                            OfficeLogic.overlaps(it.fromDate, it.toDate, from, to)
                    }
                    if (clash) { toast(context, "A leave request already covers some of these dates"); return@TextButton }
                    scope.launch {
                        // The new request sets only the applicant fields, leaving status and
                        // decision fields to the entity's defaults. staffName falls back to the
                        // user name, and the dialog closes without waiting for the save.
                        app.officeRepository.saveLeave(LeaveRequestEntity(
                            staffId = who?.id, staffName = who?.name ?: userName, fromDate = from, toDate = to,
                            reason = reason.trim(), appliedBy = userName, leaveType = type,
                        ))
                        toast(context, "Leave request sent")
                    }
                    applying = false
                }) { Text("Apply") }
            },
            dismissButton = { TextButton(onClick = { applying = false }) { Text("Cancel") } },
            title = { Text("Apply for leave") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Administrators and users without a staff record choose from active,
                    // non-deleted staff; everyone else can only apply for themselves.
                    if (isAdmin || me == null) {
                        LabeledDropdown("Staff", staff.filter { it.isActive && !it.isDeleted }, staffId, { it.id }, { it.name },
                            { staffId = it }, Modifier.fillMaxWidth())
                    } else {
                        // Here staffId already holds the user's own record id, so no choice is
                        // offered.
                        Text(me.name, fontWeight = FontWeight.SemiBold)
                    }
                    DateField("From", from, { from = it }, Modifier.fillMaxWidth(), false)
                    DateField("To", to, { to = it }, Modifier.fillMaxWidth(), false)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("CL" to "Casual", "ML" to "Medical", "OTHER" to "Other").forEach { (k, label) ->
                            FilterChip(type == k, { type = k }, { Text(label) })
                        }
                    }
                    Text("$days working day(s)", style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(reason, { reason = it }, label = { Text("Reason") }, modifier = Modifier.fillMaxWidth())
                }
            },
        )
    }
}

/** Approved leave still running: arrange cover for the teacher's periods. */
internal fun LeaveNavigationAction(entity: LeaveRequestEntity, navController: NavController): () -> Unit =
    { navController.navigate(Routes.timetable("cover")) }

/** Approves a pending request. */
internal class ApproveLeaveAction(
    private val scope: CoroutineScope,
    private val entity: LeaveRequestEntity,
    private val app: SollelorApp,
    private val userName: String,
    private val context: Context,
) : () -> Unit {
    /**
     * Starts decideLeave in the given scope, so the save is cancelled along with that scope.
     */
    override fun invoke() {
        scope.launch { decideLeave(entity, LeaveStatus.APPROVED, app, userName, context) }
    }
}

/** The reject button's work. */
internal fun RejectLeaveWork(
    entity: LeaveRequestEntity, app: SollelorApp, userName: String, context: Context,
): suspend CoroutineScope.() -> Unit = { decideLeave(entity, LeaveStatus.REJECTED, app, userName, context) }

/**
 * Saves a copy of the request with the new status, the deciding user and the current time in epoch
 * milliseconds, then toasts the status label in lower case.
 */
private suspend fun decideLeave(entity: LeaveRequestEntity, status: String, app: SollelorApp, userName: String, context: Context) {
    app.officeRepository.saveLeave(entity.copy(status = status, decidedBy = userName, decidedAt = System.currentTimeMillis()))
    toast(context, "Leave ${LeaveStatus.label(status).lowercase()}")
}

/**
 * Students' achievements (prizes, awards, activities), filtered by category; for one student
 * when [studentId] is above 0. Add, edit and delete.
 */
@Composable
fun AchievementsScreen(navController: NavController, studentId: Long, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val all by app.officeRepository.observeAchievements().collectAsState(emptyList())
    val students by app.studentRepository.observeAllActive().collectAsState(emptyList())
    val adding = remember { mutableStateOf(false) }
    val category = remember { mutableStateOf<String?>(null) }
    val editing = remember { mutableStateOf<AchievementEntity?>(null) }
    // Names come from active students only, so an achievement of any other student shows without a
    // name.
    val names = students.associate { it.id to it.studentName }
    // A studentId of 0 or below shows every student's achievements.
    val mine = if (studentId > 0) all.filter { it.studentId == studentId } else all
    // A null category shows all achievements; otherwise the trimmed category must equal the chosen
    // one, with a blank category counted as Other.
    val shown = mine.filter { category.value == null || it.category.trim().ifBlank { "Other" } == category.value }

    // With one student, the title adds that student's name, which is empty if they are not among
    // the active students.
    AppScaffold(navController, if (studentId > 0) "Achievements — ${names[studentId].orEmpty()}" else "Achievements",
        Routes.achievements(), userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The header item from AchievementsScreenItemContent gets the student-filtered list
            // before the category filter, plus the adding and category states.
            item { AchievementsScreenItemContent(mine, adding, category).invoke(this) }
            // Item keys come from AchievementUidSelector, and a tap goes through
            // EditAchievementClick with the editing state.
            items(shown, key = AchievementUidSelector()) { a ->
                Card(onClick = EditAchievementClick(a, editing), modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(a.title, fontWeight = FontWeight.SemiBold)
                        Text(listOf(names[a.studentId].orEmpty(), FlexibleDate.toDisplay(a.date), a.category, a.level, a.position)
                            .filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        if (a.notes.isNotBlank()) Text(a.notes, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    // One dialog serves both cases: start is null for a new record, otherwise it is the record
    // being edited.
    if (adding.value || editing.value != null) {
        val start = editing.value
        // close clears both flags, so the dialog leaves composition and its fields are rebuilt on
        // the next opening.
        val close = { adding.value = false; editing.value = null }
        // The student starts from the edited record, else the screen's student when above 0, else
        // none until one is picked.
        var sid by remember { mutableStateOf(start?.studentId ?: studentId.takeIf { it > 0 }) }
        var date by remember { mutableStateOf(start?.date ?: todayIso()) }
        var title by remember { mutableStateOf(start?.title.orEmpty()) }
        // The category defaults to Other, matching how the list treats a blank category.
        var cat by remember { mutableStateOf(start?.category ?: "Other") }
        var level by remember { mutableStateOf(start?.level.orEmpty()) }
        var position by remember { mutableStateOf(start?.position.orEmpty()) }
        var notes by remember { mutableStateOf(start?.notes.orEmpty()) }
        // Save needs a student and a non-blank title. An edit copies the record with trimmed
        // fields, while a new record also stores createdBy. The save is launched and the dialog
        // closes at once.
        AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(enabled = sid != null && title.isNotBlank(), onClick = {
                    val row = start?.copy(studentId = sid!!, date = date, title = title.trim(), category = cat.trim(),
                        level = level.trim(), position = position.trim(), notes = notes.trim())
                        ?: AchievementEntity(studentId = sid!!, date = date, title = title.trim(), category = cat.trim(),
                            level = level.trim(), position = position.trim(), notes = notes.trim(), createdBy = userName)
                    scope.launch { app.officeRepository.saveAchievement(row) }
                    close()
                }) { Text("Save") }
            },
            dismissButton = {
                Row {
                    // Delete is offered only for an existing record and also closes the dialog
                    // without waiting.
                    if (start != null) TextButton(onClick = {
                        scope.launch { app.officeRepository.deleteAchievement(start) }
                        close()
                    }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
                    TextButton(onClick = close) { Text("Cancel") }
                }
            },
            title = { Text(if (start == null) "Add achievement" else "Edit achievement") },
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The student picker shows only when the screen is not fixed to one student;
                    // each option shows the name and admission number.
                    if (studentId <= 0) {
                        LabeledDropdown("Student", students, sid, { it.id }, { "${it.studentName} (${it.admissionNo})" }, { sid = it },
                            Modifier.fillMaxWidth())
                    }
                    DateField("Date", date, { date = it }, Modifier.fillMaxWidth(), false)
                    OutlinedTextField(title, { title = it }, label = { Text("Achievement") }, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(cat, { cat = it }, label = { Text("Category (e.g. Sports, Academic)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(level, { level = it }, label = { Text("Level (e.g. District, State)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(position, { position = it }, label = { Text("Position (e.g. 1st)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(notes, { notes = it }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())
                }
            },
        )
    }
}
