/*
 * Shows the staff message board: a DAO flow feeds the list, and a one-time refresh on entry pulls
 * messages from the sync repository, lets push delivery catch up, and then re-reads whether push
 * is set up and how many phones can receive it. Users who pass the "notices" check get a compose
 * form and a delivery status line. Admins who have no saved push config also get a setup button
 * that opens PushSetupDialog. The `configured` and `phones` states are shared by the refresh, the
 * status line and the setup callback. Deleting goes through a confirm dialog that tries the remote
 * delete before removing the local row.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.sollelor.juniorcollege.data.local.entity.StaffMessageEntity
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.PushMessaging
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** Everyone sees staff messages; users allowed "notices" can send. Instant phone
 *  delivery needs the one-time setup in [PushSetupDialog]. */
@Composable
fun StaffMessagesScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The cast throws ClassCastException if the application object is not a SollelorApp, so this
    // screen depends on that Application subclass being installed.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val canSend = canUse("notices")
    val isAdmin = LocalIsAdmin.current
    // Starts as an empty list until the flow first emits, so the empty-state text can flash
    // briefly on entry.
    val messages by app.staffCommsDao.observeMessages().collectAsState(emptyList())
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Null means the device count has not been fetched yet; the status line and the setup button
    // label both treat null as "still checking".
    val phones = remember { mutableStateOf<Int?>(null) }
    // Seeded from the locally saved config. Refresh recomputes it, and the setup callback sets it
    // to true before that refresh finishes.
    val configured = remember { mutableStateOf(PushMessaging.savedConfig(context) != null) }
    var setupOpen by remember { mutableStateOf(false) }
    // Holds the message awaiting delete confirmation; any non-null value shows the confirm dialog
    // below.
    var deleting by remember { mutableStateOf<StaffMessageEntity?>(null) }

    // Pulls messages, lets push delivery catch up, then re-reads the setup state and phone count.
    suspend fun refresh() {
        // Not wrapped, so if this pull throws, the rest of refresh does not run and phones stays
        // at its previous value.
        app.syncRepository.refreshStaffMessages()
        // Push failures are swallowed so the config and device count below are still re-read.
        runCatching { PushMessaging.afterSync(app) }
        configured.value = PushMessaging.savedConfig(context) != null
        phones.value = app.syncRepository.pushDeviceCount()
    }

    // Keyed on Unit, so refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        refresh()
    }

    AppScaffold(navController, "Staff Messages", "staff_messages", userName, onLogout) { inner ->
        LazyColumn(modifier = Modifier.padding(inner).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (canSend) {
                item {
                    // Read once so the text and colour below judge the same snapshot of the setup
                    // state.
                    val ready = configured.value
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            when {
                                // Branch order matters. phones=null always shows "Checking".
                                // phones=0 shows the setup hint only to an admin whose config is
                                // missing; otherwise it shows the no-phone text. Any positive
                                // count with ready set shows the count. A positive count without
                                // ready falls to the last branch.
                                phones.value == null -> "Checking instant delivery…"
                                phones.value == 0 && !ready && isAdmin -> "Instant delivery isn't set up yet — set it up once below. Free."
                                phones.value == 0 -> "No phone is set up for instant delivery yet. Staff see messages at their next sync until they sign in once."
                                // With phones=1 this reads "1 phone"; with phones=3 it reads "3
                                // phones".
                                ready -> "Instantly delivered to ${phones.value} phone${if (phones.value == 1) "" else "s"} \u00b7 also visible to all"
                                else -> "Instant delivery is set up, but THIS phone is not \u2014 so this phone cannot wake others. Admin: use the set-up step."
                            },
                            color = when {
                                // Null phones gives the muted colour whether or not ready is set,
                                // because ready with null phones is caught by the primary branch
                                // first. Every remaining case except ready is shown in the error
                                // colour.
                                !ready && phones.value == null -> MaterialTheme.colorScheme.onSurfaceVariant
                                ready -> MaterialTheme.colorScheme.primary
                                phones.value == null -> MaterialTheme.colorScheme.onSurfaceVariant
                                else -> MaterialTheme.colorScheme.error
                            },
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // Only admins on a phone without a saved config see the setup button and the
                // package-name hint.
                if (!configured.value && isAdmin) {
                    // The label changes once the device count has loaded, from a first-time offer
                    // to "set up / complete".
                    item { OutlinedButton(onClick = { setupOpen = true }, modifier = Modifier.fillMaxWidth()) { Text(if (phones.value == null) "One-time setup — free" else "Set up / complete instant delivery — free") } }
                    item {
                        // The package name the Firebase console asks for when adding the Android app.
                        Text(
                            "In Firebase \u2192 Add app \u2192 Android, enter this package name:  ${context.packageName}",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                item {
                    OutlinedTextField(value = title, onValueChange = { title = it }, label = { Text("Message title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
                item {
                    OutlinedTextField(value = body, onValueChange = { body = it }, label = { Text("Message") }, minLines = 2, modifier = Modifier.fillMaxWidth())
                }
                item {
                    // Sending is set before the coroutine starts, so the button disables at once
                    // and a double tap cannot post twice.
                    Button(
                        onClick = {
                            sending = true
                            scope.launch {
                                // Title and body are read when the coroutine runs. The fields are
                                // cleared only after the post and the push attempt have both
                                // returned.
                                app.syncRepository.postStaffMessage(title, body, userName)
                                // A push failure does not stop the fields from being cleared; the
                                // message's own pushStatus line reports the delivery result.
                                runCatching { PushMessaging.afterSync(app) }
                                title = ""; body = ""; sending = false
                            }
                        },
                        enabled = title.isNotBlank() && body.isNotBlank() && !sending,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Send to all staff") }
                }
                item { HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp)) }
            } else {
                item { Text("Messages from the college office. Only office staff can send.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }

            // Non-senders get a different empty hint, since they cannot create messages
            // themselves.
            if (messages.isEmpty()) item { Text(if (canSend) "Messages you send appear here." else "No messages from the office yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

            // Keying by id keeps each card's composition tied to its message when the list
            // changes.
            items(messages, key = { it.id }) { m ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The sender name and the bullet separator are shown only when sentBy
                            // has text; otherwise just the time shows.
                            if (m.sentBy.isNotBlank()) {
                                Text(m.sentBy, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                                Spacer(Modifier.padding(horizontal = 4.dp))
                                Text("•", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            Text(whenText(m.createdAt), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Admins can delete any message; other users only those whose sentBy
                            // exactly equals their userName.
                            if (isAdmin || m.sentBy == userName) {
                                Spacer(Modifier.weight(1f))
                                TextButton(onClick = { deleting = m }) {
                                    Text("Delete", color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                        if (m.title.isNotBlank()) Text(m.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        Text(m.body)
                        Text(
                            deliveryText(m),
                            color = when {
                                // Colour follows pushStatus: "sent" is primary, "no phones" is
                                // tertiary, any value starting with "fail" is error, and anything
                                // else is muted.
                                m.pushStatus == "sent" -> MaterialTheme.colorScheme.primary
                                m.pushStatus == "no phones" -> MaterialTheme.colorScheme.tertiary
                                m.pushStatus.startsWith("fail") -> MaterialTheme.colorScheme.error
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }

    // The captured message m stays fixed for the dialog even if the list recomposes underneath it.
    deleting?.let { m ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // A failed remote delete is swallowed, and the local row is removed either
                        // way, so the card disappears from this phone regardless.
                        runCatching { app.syncRepository.deleteStaffMessageRemote(m.id) }
                        app.staffCommsDao.deleteMessage(m.id)
                        deleting = null
                    }
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { deleting = null }) { Text("Cancel") } },
            title = { Text("Delete message?") },
            text = {
                Text(
                    "Remove this message from the app and the office spreadsheet?",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }

    if (setupOpen) {
        // Shown only while setupOpen is true; both callbacks clear it.
        PushSetupDialog(
            onDismiss = { setupOpen = false },
            onDone = {
                setupOpen = false
                configured.value = true
                scope.launch {
                    refresh()
                }
            },
        )
    }
}

/** Lets the user pick the Firebase google-services.json that turns on instant
 *  notifications for staff messages. */
@Composable
fun PushSetupDialog(onDismiss: () -> Unit, onDone: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // OpenDocument returns a content URI chosen through the system file picker.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Busy disables the choose button and shows "Saving…" until the save fails or onDone
        // closes the dialog.
        busy = true
        scope.launch {
            // Only the save is guarded. Its failure shows a message and re-enables the button; on
            // success the config is uploaded and the parent is told.
            runCatching { PushMessaging.saveConfig(context, uri) }
                .onSuccess {
                    app.syncRepository.uploadPushConfig()
                    onDone()
                }
                .onFailure { busy = false; message = it.message ?: "That doesn't look like a Firebase google-services.json." }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { picker.launch(arrayOf("application/json", "text/plain", "*/*")) }, enabled = !busy) { Text(if (busy) "Saving…" else "Choose google-services.json") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Later") } },
        title = { Text("Set up instant notifications") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
            ) {
                Text("Done once, for every phone. Follow the steps in supabase/README.md (GitHub) or the User Guide → \"Staff Messages\". Then choose the google-services.json file from Firebase here (or add it on the website: Staff Messages → Set up).", style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(6.dp))
                // Shows the installed package name at runtime, so it matches whatever build is
                // running.
                Text("This app's name for Firebase: ${context.packageName}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                message?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 8.dp)) }
            }
        },
    )
}

/**
 * Formats epoch milliseconds as day, short month and 12-hour time with AM/PM, in English and in
 * the device's default time zone, using a new formatter on each call.
 */
fun whenText(ms: Long): String = SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH).format(Date(ms))

/**
 * Maps a message's pushStatus to its delivery line. Exact matches on "sent", "sending" and "no
 * phones" come first, then the "failed" prefix; any other value reads as waiting.
 */
fun deliveryText(m: StaffMessageEntity): String = when {
    // pushCount 1 gives "Notified 1 phone", and 4 gives "Notified 4 phones".
    m.pushStatus == "sent" -> "Notified ${m.pushCount} phone${if (m.pushCount == 1) "" else "s"}"
    m.pushStatus == "sending" -> "Sending…"
    m.pushStatus == "no phones" -> "No phone is set up for instant notifications yet — staff see it at their next sync"
    // A status of "failed: timeout" shows "(timeout)". Text after the prefix is cut to 80
    // characters to keep the line short.
    m.pushStatus.startsWith("failed") -> "Instant notification failed (${m.pushStatus.removePrefix("failed: ").take(80)}) — staff see it at their next sync"
    else -> "Waiting — staff see it at their next sync"
}

/** Opens the instant-notification set-up. */
internal class StaffMessagesSetupOnClick(private val setupOpen: MutableState<Boolean>) : () -> Unit {
    /**
     * Sets the shared flag, so whatever reads that state, such as a dialog guard, reacts on the
     * next recomposition.
     */
    override fun invoke() { setupOpen.value = true }
}

/** The set-up button's label: a first set-up, or a new config file once one is saved. */
@Composable
internal fun StaffMessagesSetupLabel(configured: MutableState<Boolean>) {
    // Reads the state during composition, so the label switches as soon as configured changes.
    Text(if (configured.value) "Change set-up" else "Set up")
}
