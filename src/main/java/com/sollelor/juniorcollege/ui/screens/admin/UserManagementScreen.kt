/*
 * Builds the administrator's screen for managing logins: a list of every user, plus dialogs to add
 * one or many logins, set work areas, reset a password, delete a login and sign someone out
 * everywhere. UserManagementScreen holds one state per dialog, either a flag or a nullable target
 * user. A row action sets that state, and the dialog draws while it is set and clears it to close.
 * Actions go through UserManagementViewModel, and its callbacks hand back a message for the
 * snackbar, often followed by syncSoon. The add, bulk and reset handlers receive slips, and
 * LoginSlipsDialog shows whenever that list has entries. The helpers at the end format row text
 * and run row actions.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.sollelor.juniorcollege.data.local.dao.LastSeenRow
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.local.entity.UserEntity
import com.sollelor.juniorcollege.data.local.entity.UserRole
import com.sollelor.juniorcollege.ui.ViewAs
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.components.LoginSlip
import com.sollelor.juniorcollege.ui.components.LoginSlipsDialog
import com.sollelor.juniorcollege.util.Modules
import com.sollelor.juniorcollege.util.PasswordRules
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Administrator's "Staff & Logins": every login with its work areas, new logins (one, or many at
 * once for staff who have none) with slips to send, password resets, activate / deactivate,
 * sign out everywhere, delete and View as.
 */
@Composable
fun UserManagementScreen(navController: NavController, userName: String, userId: String?, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be SollelorApp. Its repositories feed both the
    // view model and the flows collected directly below.
    val app = context.applicationContext as SollelorApp
    val vm: UserManagementViewModel = viewModel(
        factory = viewModelFactory {
            // The view model gets the signed-in user's id as a Long; a missing or non-numeric
            // userId becomes null.
            initializer { UserManagementViewModel(app.authRepository, app.auditRepository, app.staffRepository, userId?.toLongOrNull(), userName) }
        }
    )
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val users = vm.users.collectAsState()
    // Wrapping the flow in remember keeps the same flow instance across recompositions, so
    // collectAsState does not subscribe again each time. The list is empty until the first
    // emission.
    val allStaff = remember { app.staffRepository.observeAll() }.collectAsState(emptyList())
    // Sign-ins per person, from the audit log's "LOGIN" entries.
    val lastSeen = remember {
        // LOGIN rows are grouped by user name. For each name, last is the newest loggedAt and
        // logins is the row count, so three sign-ins by one name give one row holding the latest
        // time and 3. Only rows that observeRecent emits are counted.
        app.auditRepository.observeRecent().map { rows ->
            rows.filter { it.action == "LOGIN" }.groupBy { it.userName }
                .map { (name, list) -> LastSeenRow(name, list.maxOf { it.loggedAt }, list.size) }
        }
    }.collectAsState(emptyList())
    // Usernames are lower-cased so the staff match below ignores case.
    val usernames = users.value.map { it.username.lowercase() }.toSet()
    // A staff member needs a login when they are active, not deleted, and their login is either
    // blank or matches no user's username. For example, a record with login ABC counts as having a
    // login when a user abc exists.
    val withoutLogin = allStaff.value.filter {
        it.isActive && !it.isDeleted && (it.login.isBlank() || it.login.lowercase() !in usernames)
    }

    // One state per dialog: the two flags open the add and bulk dialogs, each nullable user is the
    // target of its dialog, and null means that dialog is closed.
    val showAdd = remember { mutableStateOf(false) }
    val showBulk = remember { mutableStateOf(false) }
    val modulesFor = remember { mutableStateOf<UserEntity?>(null) }
    val resetFor = remember { mutableStateOf<UserEntity?>(null) }
    val deleteFor = remember { mutableStateOf<UserEntity?>(null) }
    val signOutFor = remember { mutableStateOf<UserEntity?>(null) }
    // Slips waiting to be handed out; a non-empty list opens LoginSlipsDialog.
    val slips = remember { mutableStateOf<List<LoginSlip>>(emptyList()) }

    AppScaffold(
        navController, "Staff & Logins", "user_management", userName, onLogout,
        floatingActionButton = {
            FloatingActionButton(onClick = { showAdd.value = true }) { Icon(Icons.Default.PersonAdd, "Add login") }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            SnackbarHost(snackbar)
            // The rows come from UserListBuilder. It receives the data, the view model, scope,
            // snackbar and the dialog states, so row actions can open the dialogs declared above.
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = UserListBuilder(
                    withoutLogin, showBulk, users, userId?.toLongOrNull(), lastSeen, modulesFor, vm, scope,
                    snackbar, resetFor, deleteFor, navController, signOutFor,
                ),
            )
        }
    }

    // The dialogs are drawn after the scaffold so they appear over it. Each one is given its own
    // state holder and clears it to close.
    if (showAdd.value) AddUserDialog(withoutLogin, vm, scope, snackbar, showAdd, slips, app)
    if (showBulk.value) BulkLoginsDialog(withoutLogin, vm, scope, snackbar, showBulk, slips, app)
    modulesFor.value?.let { u -> ModulesDialog(u, vm, scope, snackbar, modulesFor, app) }
    resetFor.value?.let { target ->
        var pwd by remember(target.id) { mutableStateOf(PasswordRules.temporary()) }
        // PasswordRules.problem returns a message when the password breaks a rule for this
        // username, and null when it passes. The Reset button is enabled only on null.
        val problem = PasswordRules.problem(pwd, target.username)
        // Tapping Reset does not close this dialog here. The target, the typed password, resetFor,
        // allStaff and slips all go to ResetResultHandler.
        AlertDialog(
            onDismissRequest = { resetFor.value = null },
            title = { Text("New password for ${target.fullName}") },
            text = {
                OutlinedTextField(pwd, { pwd = it }, singleLine = true, isError = problem != null,
                    label = { Text("Temporary password (they change it on sign-in)") },
                    supportingText = { problem?.let { Text(it) } })
            },
            confirmButton = {
                TextButton(enabled = problem == null, onClick = {
                    vm.resetPassword(target.id, pwd, ResetResultHandler(target, pwd, scope, snackbar, resetFor, allStaff, slips, app))
                }) { Text("Reset") }
            },
            dismissButton = { TextButton(onClick = { resetFor.value = null }) { Text("Cancel") } },
        )
    }
    // Delete closes its dialog first, then deletes through the view model, and in the callback
    // also removes the login in the cloud.
    deleteFor.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleteFor.value = null },
            title = { Text("Delete ${target.fullName}?") },
            text = { Text("@${target.username} can no longer sign in on any phone. The staff record stays.") },
            confirmButton = {
                TextButton(onClick = {
                    deleteFor.value = null
                    vm.deleteUser(target.id) { message ->
                        scope.launch {
                            // The repository only removes this phone's row; without the cloud's
                            // mark the next sync would bring the login back.
                            val gone = app.authRepository.getUserById(target.id) == null
                            // cloud is true, and the plain message shows, in three cases: the row
                            // is still present (no cloud call is made), the login has no remoteId
                            // and so was never synced, or deleteInCloud returns true. Only a false
                            // result from the cloud adds the warning.
                            val cloud = !gone || target.remoteId == null ||
                                app.syncRepository.deleteInCloud("users", target.remoteId)
                            snackbar.showSnackbar(if (cloud) message
                                else "$message on this phone — couldn't reach the cloud, so it comes back at the next sync")
                        }
                    }
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deleteFor.value = null }) { Text("Cancel") } },
        )
    }
    // Sign out closes its dialog, then on the view model's callback shows the message and starts a
    // background sync.
    signOutFor.value?.let { target ->
        AlertDialog(
            onDismissRequest = { signOutFor.value = null },
            title = { Text("Sign ${target.fullName} out everywhere?") },
            text = { Text("Every phone and browser signed in as @${target.username} has to sign in again.") },
            confirmButton = {
                TextButton(onClick = {
                    signOutFor.value = null
                    vm.signOutEverywhere(target) { message -> toast(scope, snackbar, message); syncSoon(app) }
                }) { Text("Sign out") }
            },
            dismissButton = { TextButton(onClick = { signOutFor.value = null }) { Text("Cancel") } },
        )
    }
    // Dismissing the slips dialog empties the list, and that is what hides it.
    if (slips.value.isNotEmpty()) LoginSlipsDialog(slips.value) { slips.value = emptyList() }
}

/** One login: for a staff member without one (linked to their record), or a standalone account. */
@Composable
private fun AddUserDialog(
    withoutLogin: List<StaffEntity>,
    vm: UserManagementViewModel,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    showAdd: MutableState<Boolean>,
    slips: MutableState<List<LoginSlip>>,
    app: SollelorApp,
) {
    // These values are remembered without keys. The dialog leaves composition when showAdd turns
    // false, so each opening starts blank with a new temporary password.
    var staffId by remember { mutableStateOf<Long?>(null) }
    var fname by remember { mutableStateOf("") }
    var uname by remember { mutableStateOf("") }
    var pwd by remember { mutableStateOf(PasswordRules.temporary()) }
    var admin by remember { mutableStateOf(false) }
    // st is the picked staff record. It is null when nobody is picked or the picked person has
    // left withoutLogin, and null creates a standalone login.
    val st = withoutLogin.firstOrNull { it.id == staffId }
    AlertDialog(
        onDismissRequest = { showAdd.value = false },
        title = { Text("New login") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // The staff picker shows only while someone still lacks a login.
                if (withoutLogin.isNotEmpty()) {
                    LabeledDropdown("Staff member (optional)", withoutLogin, staffId, { it.id }, { it.name }, { id ->
                        staffId = id
                        // Picking staff always copies their name but fills the username only while
                        // it is blank. A username already typed survives a change of person.
                        withoutLogin.firstOrNull { it.id == id }?.let { s ->
                            fname = s.name
                            if (uname.isBlank()) uname = suggestUsername(s)
                        }
                    })
                }
                OutlinedTextField(fname, { fname = it }, label = { Text("Full name") }, singleLine = true)
                // Whitespace is trimmed on every change, so the username never starts or ends with
                // a space.
                OutlinedTextField(uname, { uname = it.trim() }, label = { Text("Username") }, singleLine = true)
                // The rule message shows as supporting text, but Create stays enabled whatever it
                // says. The password, staff and flag go to addUser together with
                // AddUserResultHandler.
                OutlinedTextField(pwd, { pwd = it }, label = { Text("Temporary password") }, singleLine = true,
                    supportingText = { PasswordRules.problem(pwd, uname)?.let { Text(it) } })
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Administrator", Modifier.weight(1f))
                    Switch(admin, { admin = it })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                vm.addUser(uname, fname, pwd, admin, st, AddUserResultHandler(fname, uname, pwd, st, scope, snackbar, showAdd, slips, app))
            }) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = { showAdd.value = false }) { Text("Cancel") } },
    )
}

/** Logins for many staff at once: each ticked person gets the username shown and a temporary password. */
@Composable
private fun BulkLoginsDialog(
    withoutLogin: List<StaffEntity>,
    vm: UserManagementViewModel,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    showBulk: MutableState<Boolean>,
    slips: MutableState<List<LoginSlip>>,
    app: SollelorApp,
) {
    // Everyone without a login starts ticked. The list is remembered once, so staff who join
    // withoutLogin while the dialog is open start unticked.
    val picked = remember { mutableStateListOf<Long>().apply { addAll(withoutLogin.map { it.id }) } }
    // Each person starts with suggestUsername as their username, stored under their staff id and
    // editable on their row.
    val names = remember { mutableStateMapOf<Long, String>().apply { withoutLogin.forEach { put(it.id, suggestUsername(it)) } } }
    // Create needs at least one tick and closes the dialog before calling addMany. It sends each
    // ticked person still in withoutLogin, paired with their username, which may be empty.
    AlertDialog(
        onDismissRequest = { showBulk.value = false },
        title = { Text("Logins for staff (${withoutLogin.size})") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                withoutLogin.forEach { s ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Ticking adds the id and unticking removes it; the Create label counts
                        // picked.
                        Checkbox(s.id in picked, { on -> if (on) picked.add(s.id) else picked.remove(s.id) })
                        Column(Modifier.weight(1f)) {
                            Text(s.name, fontWeight = FontWeight.SemiBold)
                            // Edits are trimmed and stored under the staff id; an id with no entry
                            // shows as empty.
                            OutlinedTextField(names[s.id].orEmpty(), { names[s.id] = it.trim() }, singleLine = true,
                                label = { Text("Username") })
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(enabled = picked.isNotEmpty(), onClick = {
                showBulk.value = false
                vm.addMany(withoutLogin.filter { it.id in picked }.map { it to names[it.id].orEmpty() },
                    BulkResultHandler(scope, snackbar, slips, app))
            }) { Text("Create ${picked.size}") }
        },
        dismissButton = { TextButton(onClick = { showBulk.value = false }) { Text("Cancel") } },
    )
}

/** Work areas of a staff login: a preset role or any set of modules. */
@Composable
private fun ModulesDialog(
    user: UserEntity,
    vm: UserManagementViewModel,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    modulesFor: MutableState<UserEntity?>,
    app: SollelorApp,
) {
    // chosen starts as the user's stored modules, as read by Modules.parse, and is rebuilt when a
    // different user is shown.
    val chosen = remember(user.id) { mutableStateListOf<String>().apply { addAll(Modules.parse(user.modules)) } }
    // Save closes the dialog, then sends the chosen set to setModules. Its callback shows the
    // message and syncs in the background.
    AlertDialog(
        onDismissRequest = { modulesFor.value = null },
        title = { Text("Work areas of ${user.fullName}") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text("Roles", fontWeight = FontWeight.SemiBold)
                // A role chip is selected only when the chosen set equals that role's modules
                // exactly. Tapping it replaces the whole selection with those modules.
                Modules.ROLES.forEach { r ->
                    FilterChip(selected = chosen.toSet() == r.modules, onClick = { chosen.clear(); chosen.addAll(r.modules) },
                        label = { Text("${r.name} — ${r.what}") })
                }
                Text("Modules", fontWeight = FontWeight.SemiBold)
                // The row and its checkbox both toggle the key. A tap anywhere on the line adds
                // the module when absent and removes it when present.
                Modules.ALL.forEach { (key, label, what) ->
                    Row(Modifier.fillMaxWidth().clickable { if (key in chosen) chosen.remove(key) else chosen.add(key) },
                        verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(key in chosen, { on -> if (on) chosen.add(key) else chosen.remove(key) })
                        Column { Text(label); Text(what, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                modulesFor.value = null
                vm.setModules(user, chosen.toSet()) { message -> toast(scope, snackbar, message); syncSoon(app) }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = { modulesFor.value = null }) { Text("Cancel") } },
    )
}

/** A username from the person's name: first name, lower case, letters and digits only. */
private fun suggestUsername(s: StaffEntity): String =
    s.name.trim().substringBefore(' ').lowercase(Locale.ROOT).filter { it.isLetterOrDigit() }

/** Shows [message] in the snackbar without holding up the caller. */
internal fun toast(scope: CoroutineScope, snackbar: SnackbarHostState, message: String) {
    // showSnackbar suspends until the message goes away, so it runs in its own coroutine and the
    // caller returns at once.
    scope.launch { snackbar.showSnackbar(message) }
}

/** Sends the change to the cloud in the background, so other phones get it soon. */
internal fun syncSoon(app: SollelorApp) {
    // This launches on applicationScope rather than the screen's scope. runCatching discards any
    // exception from syncAll, so a failed sync reports nothing.
    app.applicationScope.launch { runCatching { app.syncRepository.syncAll() } }
}

/** The phone of the staff member whose login is [username], or "" when none is linked. */
internal fun phoneOf(allStaff: State<List<StaffEntity>>, username: String): String =
    allStaff.value.firstOrNull { it.login.equals(username, ignoreCase = true) }?.phone.orEmpty()

/** The tappable strip above the list. */
@Composable
internal fun BannerRow(msg: String, onClick: () -> Unit) {
    // The whole card is tappable, and the fixed Make logins label sits at the right of msg.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(msg, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            Text("Make logins", color = MaterialTheme.colorScheme.primary)
        }
    }
}

/**
 * One line under a user: their last sign-in as formatted by seenText, and the count LastSeenRow
 * holds.
 */
@Composable
internal fun LastSeenText(seen: LastSeenRow) {
    Text("Last seen ${seenText(seen.last)} · ${seen.logins} sign-in(s)",
        color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall)
}

/** Short notes under a user's name: you, disabled, still on the temporary password. */
internal fun UserBadgeParts(u: UserEntity, isSelf: Boolean): List<String> = buildList {
    // Badges are added in this order, so a disabled self still on a temporary password shows You,
    // Disabled, then the temporary note. None of the three gives an empty list.
    if (isSelf) add("You")
    if (!u.isActive) add("Disabled")
    if (u.mustChangePassword) add("Temporary password not changed yet")
}

@Composable
internal fun RoleChipLabel(user: UserEntity) {
    // Administrators always read Administrator. Anyone else shows the preset role whose modules
    // match theirs, or Staff when Modules.roleOf returns null.
    Text(if (user.role == UserRole.ADMINISTRATOR) "Administrator"
        else Modules.roleOf(Modules.parse(user.modules))?.name ?: "Staff")
}

/** "today 9:05 AM", "yesterday 4:10 PM", else "12-Mar 9:05 AM". */
internal fun seenText(millis: Long): String {
    // Days are compared as yyyy-MM-dd strings in the device's default time zone, so only the
    // calendar date picks the branch.
    val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val time = SimpleDateFormat("h:mm a", Locale.US).format(Date(millis))
    val d = day.format(Date(millis))
    return when (d) {
        day.format(Date()) -> "today $time"
        // Yesterday is the date 86,400,000 ms (24 hours) before now. A sign-in at 4:10 PM on that
        // date gives yesterday 4:10 PM; anything older uses the dd-MMM form.
        day.format(Date(System.currentTimeMillis() - 86_400_000L)) -> "yesterday $time"
        else -> SimpleDateFormat("dd-MMM", Locale.ENGLISH).format(Date(millis)) + " $time"
    }
}

/** Disables an active login or enables a disabled one; a refusal shows in the snackbar. */
internal fun toggleActive(u: UserEntity, scope: CoroutineScope, viewModel: UserManagementViewModel, snackbar: SnackbarHostState) {
    // Only a non-null failure is shown; a null from setActive reports nothing.
    viewModel.setActive(u.id, !u.isActive) { failure -> if (failure != null) toast(scope, snackbar, failure) }
}

/**
 * Shows the app as [u] sees it (their work areas) until "Exit" on the banner. An administrator
 * already sees everything, so there is nothing to preview.
 */
internal fun viewAs(u: UserEntity, scope: CoroutineScope, viewModel: UserManagementViewModel, snackbar: SnackbarHostState, navController: NavController) {
    // For an administrator only the message is shown; ViewAs stays unchanged and there is no
    // navigation.
    if (u.role == UserRole.ADMINISTRATOR) {
        toast(scope, snackbar, "${u.fullName} is an administrator and sees everything")
        return
    }
    // ViewAs.user is set before navigating, so it is in place when the dashboard opens. The audit
    // entry is written in a coroutine and does not hold up navigation.
    ViewAs.user = u
    scope.launch { viewModel.audit("VIEW_AS", "@${u.username}") }
    navController.navigate("dashboard")
}
