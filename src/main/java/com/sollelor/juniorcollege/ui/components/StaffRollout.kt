/*
 * Builds the admin card for answering password-reset requests and the user's getting-started
 * checklist, plus the dialog and helpers that hand out logins. Setting a temporary password calls
 * the auth repository, closes the request, then passes a LoginSlip to LoginSlipsDialog. That
 * dialog builds its WhatsApp and Share text from loginMessage. The checklist works out its steps
 * from the user, the staff record, the lessons and the audit log. It keeps per-user ticks and a
 * dismissed flag in one private SharedPreferences file, keyed by the lowercased username.
 */
package com.sollelor.juniorcollege.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.StatusColors
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.PasswordRules
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Admin screen: answer "Forgot my password" requests. Sets a temporary password (they then
 *  choose their own) and produces a login slip to send. */
@Composable
fun PasswordResetRequestsCard(requests: List<DeleteRequestEntity>) {
    // Reset requests share the delete-request entity, so only rows tagged "password_reset", still
    // PENDING and not soft-deleted count. rowId carries the username throughout.
    val pending = requests.filter { it.tableName == "password_reset" && it.status == "PENDING" && !it.isDeleted }
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // A non-null value opens the set-password dialog for that request, and setting it back to null
    // closes it.
    var resetFor by remember { mutableStateOf<DeleteRequestEntity?>(null) }
    // The slip is held apart from the request list, so it outlives the request it came from.
    var slip by remember { mutableStateOf<LoginSlip?>(null) }
    // A successful reset closes the request. With the last request closed, pending becomes empty
    // on recomposition, so the slip must still be shown here. Otherwise the new password would
    // never appear.
    if (pending.isEmpty()) {
        slip?.let { s -> LoginSlipsDialog(listOf(s), { slip = null }) }
        return
    }
    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text("Password reset requests (${pending.size})", fontWeight = FontWeight.Bold)
            pending.forEach { r ->
                HorizontalDivider(Modifier.padding(vertical = 6.dp))
                Text("@${r.rowId} forgot their password", fontWeight = FontWeight.SemiBold)
                // Locale.US keeps the month abbreviation in English whatever the device locale.
                // The reason is appended after a dash only when it isn't blank.
                Text(
                    SimpleDateFormat("dd-MMM h:mm a", Locale.US).format(Date(r.requestedAt)) +
                        (if (r.reason.isBlank()) "" else " — ${r.reason}"),
                    style = MaterialTheme.typography.bodySmall,
                )
                Row {
                    Spacer(Modifier.weight(1f))
                    // Closes the request as done, as a successful reset does, but leaves the
                    // password unchanged. Use it when the password was handled some other way.
                    TextButton(onClick = { scope.launch { app.deleteRequestRepository.closePasswordReset(r, true, app.sessionManager.userName.first().orEmpty()) } }) { Text("Mark done") }
                    TextButton(onClick = { resetFor = r }) { Text("Set password") }
                }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    resetFor?.let { r ->
        var pwd by remember(r.uid) { mutableStateOf(PasswordRules.temporary()) }
        var busy by remember(r.uid) { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { resetFor = null },
            confirmButton = {
                TextButton(
                    enabled = !busy && PasswordRules.problem(pwd, r.rowId) == null,
                    onClick = {
                        busy = true
                        scope.launch {
                            // busy is cleared on both outcomes, so a failed reset can be retried
                            // from the same dialog.
                            val res = app.authRepository.resetPasswordAsAdmin(r.rowId, pwd)
                            busy = false
                            if (res.isSuccess) {
                                // The request is closed only after the password change succeeded,
                                // so a failure leaves it pending in the list.
                                app.deleteRequestRepository.closePasswordReset(r, true, app.sessionManager.userName.first().orEmpty())
                                // The username fills both the name and username fields of the
                                // slip.
                                slip = LoginSlip(r.rowId, r.rowId, pwd, "")
                                // Clearing resetFor closes this dialog, and the slip set just
                                // above opens LoginSlipsDialog in its place.
                                resetFor = null
                                Toast.makeText(context, "Done — send them the new login.", Toast.LENGTH_SHORT).show()
                            } else Toast.makeText(context, res.error ?: "Couldn't reset.", Toast.LENGTH_LONG).show()
                        }
                    },
                ) { Text("Reset & prepare login") }
            },
            dismissButton = { TextButton(onClick = { resetFor = null }) { Text("Cancel") } },
            title = { Text("New password for @${r.rowId}") },
            text = {
                Column {
                    // The same PasswordRules check that gates the confirm button drives the error
                    // state and the hint text. A null result means the password is acceptable.
                    OutlinedTextField(
                        value = pwd, onValueChange = { pwd = it }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                        isError = PasswordRules.problem(pwd, r.rowId) != null,
                        label = { Text("Temporary password (they change it on sign-in)") },
                        supportingText = { PasswordRules.problem(pwd, r.rowId)?.let { Text(it) } },
                    )
                }
            },
        )
    }
    // This shows the slip while other requests are still pending; the early return covers the case
    // where none remain.
    slip?.let { s -> LoginSlipsDialog(listOf(s), { slip = null }) }
}

/** The WhatsApp message we send a new person — their username + temporary password + where to log in. */
fun loginMessage(s: LoginSlip): String =
    "Northfield ERP login for ${s.name}\n" +
        "Username: ${s.username}\n" +
        "Temporary password: ${s.password}\n\n" +
        "Phone app: https://app.northfield.example\n" +
        "Website: https://erp.northfield.example/#/login\n\n" +
        "You'll choose your own password the first time you sign in."

/**
 * Shows username + temporary password for each created login. Each row gives a WhatsApp send
 * (to their phone number from the Staff Directory) when there is one, and a generic Share.
 * The passwords aren't shown again later, so send them now.
 */
@Composable
fun LoginSlipsDialog(slips: List<LoginSlip>, onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        // Tapping outside does nothing; only the buttons close the dialog.
        onDismissRequest = {},
        confirmButton = { TextButton(onDismiss) { Text("Done") } },
        dismissButton = if (slips.size > 1) { {
            TextButton(onClick = { sendAllLogins(context, slips) }) {
                Text("WhatsApp all")
            }
        } } else null,
        title = { Text(if (slips.size == 1) "Send the login" else "Send the logins (${slips.size})") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    "Send each person their username and temporary password now — the password can't be seen again later " +
                        "(you can always reset it).",
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
                )
                slips.forEach { s ->
                    HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    Text(s.name, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Username: ${s.username}   Password: ${s.password}",
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The WhatsApp button appears only when ContactActions can turn the phone
                        // into a WhatsApp number. Share is offered either way.
                        if (ContactActions.whatsAppNumber(s.phone) != null) {
                            TextButton(onClick = { openWhatsApp(context, s) }) { Text(whatsAppLabel(s)) }
                        } else {
                            Text(
                                "No phone number in the Staff Directory",
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        Spacer(Modifier.weight(1f))
                        TextButton(onClick = { sendLogin(context, s) }) { Text("Share…") }
                    }
                }
            }
        },
    )
}

/** Opens WhatsApp at the person's number with their login typed in; says so when WhatsApp isn't there. */
fun openWhatsApp(context: Context, s: LoginSlip) {
    // A false result means WhatsApp couldn't be opened, so the toast points the user to the
    // generic Share button instead.
    if (!ContactActions.openWhatsApp(context, s.phone, loginMessage(s))) {
        Toast.makeText(context, "WhatsApp isn't installed — use Share…", Toast.LENGTH_LONG).show()
    }
}

/**
 * The label uses the first word of the name, or the whole name when it has no space.
 */
fun whatsAppLabel(s: LoginSlip): String = "WhatsApp ${s.name.substringBefore(' ')}"

/** Offers one person's login to any app that takes text. */
fun sendLogin(context: Context, s: LoginSlip) = ContactActions.shareText(context, loginMessage(s))

/** Every login in one message, to send to a staff group. */
fun sendAllLogins(context: Context, slips: List<LoginSlip>) =
    ContactActions.shareText(context, slips.joinToString("\n\n") { loginMessage(it) })

/**
 * These preferences go through the application context into a private file. Its keys have the form
 * "<lowercased username>:<item>", for example "<user>:password" or "<user>:hidden".
 */
fun gsPrefs(context: Context) =
    context.applicationContext.getSharedPreferences("sollelor_getting_started", Context.MODE_PRIVATE)

/**
 * The person's own onboarding checklist on their Dashboard — changing the first-issued password,
 * check-in, attendance, lesson log. Steps tick themselves off from real data; once every applicable
 * step is done the card retires itself, and it can be dismissed any time. Completion is sticky, so a
 * step stays ticked once done (e.g. check-in, which only counts for today).
 */
@Composable
fun GettingStartedCard(
    user: UserEntity?,
    me: StaffEntity?,
    checkInOn: Boolean,
    checkedInToday: Boolean,
    onOpen: (String) -> Unit,
) {
    // A null route means the step has no screen to open; it is shown as plain text.
    data class Step(val label: String, val done: Boolean, val route: String?)

    // Without a user the card draws nothing. The parameter is shadowed by a non-null local.
    val user = user ?: return
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val prefs = remember { gsPrefs(context) }
    // Locale.ROOT lowercasing gives the same key whatever the username's casing or the device
    // language, so ticks follow the account.
    val key = user.username.lowercase(Locale.ROOT)

    // Records a step as done the first time it is, and reports it done from then on.
    fun sticky(item: String, now: Boolean): Boolean {
        // The flag is written only on the first done report. After that the stored true keeps the
        // step ticked even when the live condition turns false, such as checkedInToday on a later
        // day.
        if (now && !prefs.getBoolean("$key:$item", false)) prefs.edit().putBoolean("$key:$item", true).apply()
        return now || prefs.getBoolean("$key:$item", false)
    }

    // Keyed on the user, so switching accounts rereads that user's dismissed flag.
    var hidden by remember(key) { mutableStateOf(prefs.getBoolean("$key:hidden", false)) }
    if (hidden) return

    // The list starts empty until the repository emits. Until then, only a tick already stored
    // keeps the lesson step done.
    val lessons by app.officeRepository.observeLessons().collectAsState(initial = emptyList())
    // The flag starts from the stored attendance tick, so the audit-log query runs only while the
    // step isn't yet known to be done.
    var markedAttendance by remember(key) { mutableStateOf(prefs.getBoolean("$key:attendance", false)) }
    LaunchedEffect(key) {
        if (!markedAttendance) {
            // A failing query counts as not done instead of crashing the card. Any matching entry
            // by the user's full name sets the flag, which the sticky call below then stores.
            markedAttendance = runCatching {
                app.database.auditLogDao().countBy(user.fullName, "Attendance%") > 0
            }.getOrDefault(false)
        }
    }

    // The password and attendance steps are always listed. Check-in needs both a linked staff
    // record and check-in turned on. The lesson step needs a staff record. So the list holds two
    // to four steps.
    val steps = buildList {
        add(Step(
            "Choose your own password",
            sticky("password", !user.mustChangePassword),
            Routes.changePassword(false),
        ))
        if (me != null && checkInOn) {
            add(Step("Check in when you reach college (the card above)",
                sticky("checkin", checkedInToday), null))
        }
        add(Step("Mark attendance for one of your classes",
            sticky("attendance", markedAttendance), "attendance_mark"))
        if (me != null) {
            // A lesson counts if it isn't deleted and either belongs to the staff id or was
            // created under the user's full name, compared without case.
            val lessonDone = lessons.any {
                !it.isDeleted && (it.staffId == me.id || it.createdBy.equals(user.fullName, true))
            }
            add(Step("Write the lesson log after a period",
                sticky("lesson", lessonDone), "lesson_log"))
        }
    }
    // The card retires once every listed step is ticked. The list is never empty, so this needs
    // real completions.
    if (steps.all { it.done }) return

    Card(
        Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The header counts done steps against listed steps. For example, with four steps
                // and the password and attendance steps ticked, it reads "Getting started (2/4)".
                Text(
                    "Getting started (${steps.count { it.done }}/${steps.size})",
                    modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold,
                )
                // Writing the flag keeps the card hidden across restarts, and updating the state
                // hides it at once.
                TextButton(onClick = {
                    prefs.edit().putBoolean("$key:hidden", true).apply()
                    hidden = true
                }) { Text("Dismiss") }
            }
            steps.forEach { step ->
                val label = (if (step.done) "✓ " else "○ ") + step.label
                val color = if (step.done) StatusColors.good else MaterialTheme.colorScheme.onSurface
                // Only open steps that have a route get a click handler, so the route is known to
                // be non-null inside it.
                val tap = if (step.done || step.route == null) Modifier
                    else Modifier.clickable { onOpen(step.route!!) }
                Text(
                    label, modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).then(tap),
                    color = color, style = MaterialTheme.typography.bodyMedium,
                )
            }
            // When no staff record is linked, the check-in and lesson steps are left out. This
            // note explains why and how to link the record.
            if (me == null) {
                Text(
                    "Your login isn't linked to your staff record yet, so My day and check-in don't " +
                        "show. Ask the administrator (Staff Directory → Login username).",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                "Help & About has a guide to everything.",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    Spacer(Modifier.height(12.dp))
}
