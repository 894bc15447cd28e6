/*
 * Builds the Help & About screen as one scrolling column of cards: the installed version, an
 * update card, shortcuts to the import and attendance screens, a problem-report form and fixed
 * help text. When the screen first composes, a one-time effect asks UpdateChecker for an AppUpdate
 * and then clears the checking flag. The update card picks one of three states from those two
 * values. Download and install run in a coroutine tied to this screen, and a downloading flag
 * disables the button until that job ends. ReportProblemCard keeps its own form state and sends
 * through the app's sync repository; infoRow and Section are small layout helpers used by the
 * screen.
 */
package com.sollelor.juniorcollege.ui.screens.help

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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.sollelor.juniorcollege.BuildConfig
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.reportFromUser
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.AppUpdate
import com.sollelor.juniorcollege.util.UpdateChecker
import kotlinx.coroutines.launch

@Composable
fun HelpScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // Captured once here and reused inside the download coroutine, both for UpdateChecker.download
    // and for starting the installer activity.
    val context = LocalContext.current
    // The scope belongs to this composition, so a download started from the button is cancelled if
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Stays null until a check returns an update. A non-null value selects the "available" branch
    // and the highlighted card colour.
    var update by remember { mutableStateOf<AppUpdate?>(null) }
    // Starts true so the first frame shows "Checking for updates…". Without it, the "latest
    // version" text would flash before the check returns.
    var checking by remember { mutableStateOf(true) }
    var downloading by remember { mutableStateOf(false) }
    // Holds the outcome text of the last download attempt. It is cleared when a new attempt starts
    // and shown only under the update-available branch.
    var msg by remember { mutableStateOf<String?>(null) }

    // The Unit key runs the effect once each time the screen enters composition, not on
    // recompositions. Reopening Help therefore checks again.
    LaunchedEffect(Unit) {
        // Look for a newer release once when Help opens (no pop-up).
        update = UpdateChecker.check()
        // Cleared only after check() returns, so the card switches from "Checking…" to its final
        // state only once update holds the result.
        checking = false
    }

    // The scaffold's inner padding is applied outside verticalScroll. The 16dp padding is applied
    // inside it, so the inset scrolls with the content.
    AppScaffold(navController, "Help & About", "help", userName, onLogout) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            Text("VIMTAS ERP", fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)

            Spacer(Modifier.height(12.dp))
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    // VERSION_NAME is compiled into the build, so it shows the version of the
                    // running APK rather than anything fetched.
                    infoRow("App version", BuildConfig.VERSION_NAME)
                    Spacer(Modifier.height(10.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(10.dp))
                    Text("Latest release installed on your device. The app " +
                            "checks releases.example/vimtas-erp " +
                            "for a newer version when you " +
                            "open this screen.",
                        style = MaterialTheme.typography.bodySmall)
                }
            }

            Spacer(Modifier.height(16.dp))
            // Uses primaryContainer only when an update is known; otherwise surfaceVariant. The
            // message text colour below relies on this pairing.
            Card(
                Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor =
                        if (update != null) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("Updates", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    // The local copy is needed because a delegated `by` property cannot be
                    // smart-cast. Inside the `u != null` branch, u is a non-null AppUpdate.
                    val u = update
                    // Order matters: checking is tested first, so a null update during the check
                    // is not read as "you are on the latest version".
                    when {
                        checking -> Text("Checking for updates…",
                            style = MaterialTheme.typography.bodySmall)
                        u != null -> {
                            Text("Version ${u.name} is available",
                                fontWeight = FontWeight.SemiBold)
                            // ifBlank covers both an empty string and whitespace-only notes, e.g.
                            // "  " becomes "No release notes.".
                            val notes = u.notes.ifBlank { "No release notes." }
                            Text(notes, style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.height(8.dp))
                            // Disabled while downloading, so a second tap cannot start a parallel
                            // download of the same update.
                            Button(enabled = !downloading,
                                onClick = {
                                    downloading = true
                                    msg = null
                                    scope.launch {
                                        try {
                                            // A null result from download is turned into an
                                            // exception by error(). It then takes the same catch
                                            // path and its message is shown like any other
                                            // failure.
                                            val f = UpdateChecker.download(context, u)
                                                ?: error("Couldn't download the update")
                                            // Set before the installer opens. If that throws, the
                                            // catch replaces this text with the exception's message.
                                            msg = "Downloaded to ${f.path}"
                                            context.startActivity(UpdateChecker.installIntent(f))
                                        } catch (e: Exception) {
                                            // If the exception carries no message, msg becomes
                                            // null and no status line is drawn.
                                            msg = e.message
                                        } finally {
                                            // Runs on success and on failure alike, so the button
                                            // always becomes usable again once the coroutine
                                            // finishes.
                                            downloading = false
                                        }
                                    }
                                }) {
                                // The label reflects the same flag that disables the button, so a
                                // disabled button always reads "Downloading…".
                                Text(if (downloading) "Downloading…" else "Download & install")
                            }
                            // msg renders only while this branch is active, so it disappears if
                            // the card switches state.
                            msg?.let {
                                Spacer(Modifier.height(6.dp))
                                // onPrimaryContainer matches the card's background, because this
                                // branch only runs when update is non-null and the card uses
                                // primaryContainer.
                                Text(it,
                                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        else -> Text("You are on the latest version. " +
                                "You'll be notified automatically when a new " +
                                "one is published.",
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Navigates by the literal route "csv_import". The NavController must have a
            // destination registered under exactly that string, or navigate fails.
            Card(onClick = { navController.navigate("csv_import") },
                modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Bulk data tools", fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("Import students from Excel; export reports, tests or " +
                            "attendance; mark attendance by class. Branches & batches " +
                            "have their own screens in the drawer (main menu → Batches).",
                        style = MaterialTheme.typography.bodySmall)
                }
            }

            Spacer(Modifier.height(16.dp))
            // The report form keeps its own state, so typing in it does not recompose the update
            // card's state holders.
            ReportProblemCard()

            Spacer(Modifier.height(16.dp))
            // Same pattern as above, using the route string "attendance_mark".
            Card(onClick = { navController.navigate("attendance_mark") },
                modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("One-tap attendance sheet (in app)",
                        fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("Legacy whole-class sheet when you want a single class in one " +
                            "view. Uses the default branch from Settings. " +
                            "Green = present, red = absent, amber = late; tap again to " +
                            "clear. The Save button keeps your daily record. Tap a " +
                            "student's name for their history.",
                        style = MaterialTheme.typography.bodySmall)
                }
            }

            // Section adds its own 16dp gap above the title, so no Spacer precedes these calls.
            Section("What's new") {
                Text("Student profile now groups results into sections: Tests, " +
                        "Marks entry, Exams, Online tests and Practice tests. " +
                        "Competitive court case is also listed there. New online " +
                        "and offline practice tests (MCQ, Exam or Practice mode, " +
                        "random sampling). Batches move students between groups; " +
                        "division classes remain for offline work.",
                    style = MaterialTheme.typography.bodySmall)
            }

            Section("How data moves between phones") {
                Text("• Online sync is removed — nothing sends data to Google " +
                        "Sheets any more, so there is no sync work manager.\n" +
                        "• Students, named batches, tests, scores, attendance and " +
                        "marks entries are shared between phones by importing an " +
                        "office backup file (Home/Dashboard → Import backup).\n" +
                        "• Every Save stores your edit in the app immediately.\n" +
                        "• 'Import backup' takes the newest office backup " +
                        "(newer-wins), so a day staying offline never loses " +
                        "anyone's work.\n" +
                        "• Students with the same name (and roll no) are merged; " +
                        "free choice students are never merged.\n" +
                        "• The Google-account sign-in screen is gone.",
                    style = MaterialTheme.typography.bodySmall)
            }

            Section("Web app") {
                Text("The app also works in a browser. Sign in with your shop " +
                        "or mobile number and password; your password changes " +
                        "soon after install, so the pre-set passwords are for " +
                        "first use only. Use the web app to review records and " +
                        "export attendance sheets.",
                    style = MaterialTheme.typography.bodySmall)
            }

            Section("Logins") {
                Text("All passwords are hashed. Asha and Kiran are separate " +
                        "shops — each sees only their own students, tests, " +
                        "attendance, scores and practice tests, and each can " +
                        "give students web logins. Log out before an owner " +
                        "opens the same app with a different account.",
                    style = MaterialTheme.typography.bodySmall)
            }

            Section("App Lock") {
                Text("Settings → App Lock: remember your password (stay signed " +
                        "in after closing the app) or require the password " +
                        "every time the app opens.",
                    style = MaterialTheme.typography.bodySmall)
            }

            Section("Backups") {
                Text("• The app keeps the last seven automatic backups in Downloads.\n" +
                        "• Settings → Backup location lets you pick a folder " +
                        "(e.g. Google Drive) that ALSO receives every backup at " +
                        "the same moment, and auto-deletes backups older than " +
                        "30 days.\n" +
                        "• Dashboard → Import backup on the office phone " +
                        "merges everyone's data (newer-wins, nothing lost).\n" +
                        "• On first use the device asks (once) whether Kiran or " +
                        "Asha is using it.\n" +
                        "• Exam marks are entered in Marks entry in the menu " +
                        "(Asha owns the attendance sheet and legacy tests).",
                    style = MaterialTheme.typography.bodySmall)
            }

            // Bottom space so the last section is not flush with the end of the scroll area.
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
fun ReportProblemCard() {
    val context = LocalContext.current
    // Requires the application class to be SollelorApp. Any other Application, such as a preview
    // host, fails this cast with ClassCastException.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // Held in remember, so the draft survives recomposition but is lost when the card leaves
    // composition.
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Null hides the status line. A non-null value is the outcome of the last submit.
    var result by remember { mutableStateOf<String?>(null) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text("Report a problem", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("Something wrong or confusing? Write what you did and what " +
                    "happened (which screen, which student or class). It goes " +
                    "to the office.",
                style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(
                value = text,
                onValueChange = { text = it; result = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Describe the problem") },
                minLines = 3)
            Spacer(Modifier.height(8.dp))
            // Blank or whitespace-only text keeps the button disabled. The sending flag blocks a
            // second submit while one is in flight.
            Button(enabled = !sending && text.isNotBlank(), onClick = {
                sending = true; result = null
                scope.launch {
                    // False when the report could not be filed (no cloud set up, or offline); the
                    // text is then kept so it can be sent again.
                    val s = app.syncRepository.reportFromUser(text)
                    // The boolean maps to one of two fixed messages; the repository's failure
                    // reason is not shown.
                    result = if (s) "Sent to the office. Thank you!"
                        else "Couldn't send it — check the internet and try again."
                    // The text is cleared only on success, matching the note above that failed
                    // reports stay in the box to resend.
                    if (s) text = ""
                    // Reset after the result is set, so the button re-enables together with the
                    // new status text.
                    sending = false
                }
            }) { Text(if (sending) "Sending…" else "Submit report") }
            result?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
fun infoRow(label: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right. Top alignment keeps
    // them level if either wraps.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top) {
        Text(label)
        Text(value, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun Section(title: String, content: @Composable () -> Unit) {
    // The leading Spacer gives every section the same 16dp gap above its title, so callers should
    // not add their own.
    Spacer(Modifier.height(16.dp))
    Text(title, fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleSmall)
    Spacer(Modifier.height(4.dp))
    // Content is emitted directly into the caller's Column with no wrapper, so it inherits that
    // column's width and scrolling.
    content()
}
