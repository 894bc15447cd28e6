/*
 * Shows the audit trail to administrators as a list that can be filtered by person and by module.
 * The composable collects every entry from a view model built on the application's audit
 * repository. On each recomposition it rebuilds the person and module chip lists from those
 * entries and filters them by the two selected chips. Module filtering depends on actions being
 * stored as "module · action" text. prettyAction turns raw action codes into short phrases for
 * both the chips and the rows. Non-admins see only a notice, but the view model is still created
 * and collected before that check.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Audit trail of who did what, filterable by person and module. Admin-visible only. */
@Composable
fun ActivityLogScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // The cast throws ClassCastException unless the manifest's Application class is SollelorApp.
    val app = LocalContext.current.applicationContext as SollelorApp
    // The factory runs only when no ActivityLogViewModel exists yet for this owner, so the
    // repository is passed once and the same instance survives recomposition and configuration
    // changes.
    val vm: ActivityLogViewModel = viewModel(
        factory = viewModelFactory { initializer { ActivityLogViewModel(app.auditRepository) } }
    )
    // Every new emission recomposes this function and reruns the people, modules and filtering
    // steps below against the full list.
    val all by vm.entries.collectAsState()
    // A null selection means no filter on that axis. Plain remember (not rememberSaveable) means
    // both selections reset if the composition is recreated, for example on rotation.
    var person by remember { mutableStateOf<String?>(null) }
    var module by remember { mutableStateOf<String?>(null) }
    // Distinct names sorted alphabetically become one chip each, after the fixed "Everyone" chip.
    val people = all.map { it.userName }.distinct().sorted()
    // Module is the action prefix before " · "; actions without one have no module.
    val modules = all.mapNotNull { it.action.substringBefore(" · ", "").takeIf(String::isNotBlank) }
        .distinct().sorted()
    // Both filters must pass. For example, with module "Exams" selected, the action "Exams ·
    // EXAM_LOCK" matches because it starts with "Exams · ", while "ExamsOld · X" does not, because
    // the separator is part of the test.
    val entries = all.filter { e ->
        (person == null || e.userName == person) &&
            (module == null || e.action.startsWith("$module · "))
    }
    // Remembered so the formatter is built once per composition. Locale.ENGLISH keeps the month
    // abbreviation and AM/PM marker in English whatever the device language.
    val fmt = remember { SimpleDateFormat("dd-MMM-yyyy, hh:mm a", Locale.ENGLISH) }

    AppScaffold(navController, "Activity Log", "activity_log", userName, onLogout) { padding ->
        if (!LocalIsAdmin.current) {
            // Non-admins get only this centred message. The return on the next line leaves just
            // the content lambda, so the scaffold itself still renders.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Administrators only")
            }
            return@AppScaffold
        }
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Horizontal scrolling lets any number of name chips fit on one line. Tapping a chip
            // replaces the current person selection rather than adding to it.
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(selected = person == null, onClick = { person = null },
                    label = { Text("Everyone") })
                people.forEach { p ->
                    FilterChip(selected = person == p, onClick = { person = p },
                        label = { Text(p) })
                }
            }
            // The module row is hidden entirely when no action carries a " · " prefix.
            if (modules.isNotEmpty()) {
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = module == null, onClick = { module = null },
                        label = { Text("All modules") })
                    // Module names go through prettyAction too. A name that matches none of its
                    // codes falls to the else branch and is shown unchanged.
                    modules.forEach { m ->
                        FilterChip(selected = module == m, onClick = { module = m },
                            label = { Text(prettyAction(m)) })
                    }
                }
            }
            // The same message appears whether the log is empty or the current filters match
            // nothing.
            if (entries.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyState("No activity recorded yet")
                }
            } else {
                LazyColumn(Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(entries) { e ->
                        Card(colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface)) {
                            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.Top) {
                                Column(Modifier.weight(1f)) {
                                    // The whole action string is passed in. A prefixed action such
                                    // as "Exams · EXAM_LOCK" equals none of the codes, so it is
                                    // shown as stored.
                                    Text(prettyAction(e.action), style = MaterialTheme.typography.bodyMedium)
                                    Text(e.userName, style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                                // Date(Long) reads loggedAt as milliseconds since the Unix epoch.
                                Text(fmt.format(Date(e.loggedAt)),
                                    style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Short plain phrase for a raw audit-action code shown in the activity log. */
fun prettyAction(a: String): String = when (a) {
    "LOGIN" -> "Signed in"
    "LOGOUT" -> "Signed out"
    "CREATE_USER" -> "Created a login"
    "CREATE_STAFF" -> "Created staff login"
    "DISABLE_USER" -> "Disabled a login"
    "ENABLE_USER" -> "Enabled a login"
    "DELETE_USER" -> "Deleted a login"
    "RESET_PASSWORD" -> "Reset a password"
    "CHANGE_PASSWORD" -> "Changed own password"
    "SET_MODULES" -> "Changed a login's work areas"
    "PROMOTE" -> "Promoted students"
    "DELETE_STUDENT" -> "Deleted a student"
    "RESTORE_STUDENT" -> "Restored a student"
    "DELETE_REQUEST" -> "Asked the administrator to delete"
    "DELETE_REJECTED" -> "Rejected a delete"
    "DELETE_APPROVED" -> "Approved a delete"
    "EXAM_CREATE" -> "Created an exam"
    "EXAM_EDIT" -> "Edited an exam"
    "MARKS_ENTRY" -> "Entered exam marks"
    "EXAM_LOCK" -> "Locked an exam"
    "EXAM_UNLOCK" -> "Unlocked an exam"
    "EXAM_DELETE" -> "Deleted an exam"
    "STAFF_NOTICE" -> "Issued a staff notice"
    "STAFF_NOTICE_EDIT" -> "Edited a staff notice"
    "STAFF_NOTICE_DELETE" -> "Deleted a staff notice"
    "PASSED_OUT" -> "Marked a class passed out"
    else -> a
}
