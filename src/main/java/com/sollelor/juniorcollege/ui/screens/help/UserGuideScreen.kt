/*
 * Shows a searchable list of short how-to topics taken from GUIDE_TOPICS, grouped under category
 * headings, with a link to the full manual. Topics marked adminOnly are removed before grouping
 * unless LocalIsAdmin is true, so a non-administrator never sees the Administration heading. The
 * search text and the one tapped-open title are remembered state, and every recomposition rebuilds
 * the filtered, grouped list from them. While any search text is present, every listed card shows
 * its steps; with none, only the tapped card does.
 */
package com.sollelor.juniorcollege.ui.screens.help

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState

/** The how-tos, in menu order; administrator-only ones are shown to administrators. */
val GUIDE_TOPICS = listOf(
    GuideTopic("Getting started", "Sign in the first time", listOf(
        "Type the username and the temporary password the administrator sent you.",
        "The app asks you to choose your own password (at least 6 characters, not easy to guess).",
        "Open the menu (top left) to reach every section your account may use.",
    ), "The Dashboard's Getting started card ticks off your first steps."),
    GuideTopic("Getting started", "Forgot your password", listOf(
        "On the sign-in screen tap Forgot password.",
        "Type your username (and a note if you like) and tap Send.",
        "The administrator sets a new temporary password and sends it to you, usually on WhatsApp.",
    ), "After 5 wrong passwords the username is locked on that phone for 15 minutes."),
    GuideTopic("Daily work", "Check in and out", listOf(
        "On the Dashboard, tap Check in now in the My attendance card when you reach college.",
        "If the college location is set, allow Location: check-in works only near the college.",
        "After your last period tap Check out now.",
    ), "Checking in after the 'late after' time is marked late."),
    GuideTopic("Daily work", "Mark student attendance", listOf(
        "Menu → Students → Attendance (or the Mark attendance shortcut on the Dashboard).",
        "Pick the date and the class, tap the students who are absent, then Save.",
    ), "Everyone can mark attendance; the reports need the Attendance module."),
    GuideTopic("Daily work", "Write the lesson log", listOf(
        "Menu → Academics → Lesson Log.",
        "Add what you taught in each period; My day on the Dashboard reminds you of periods without a log.",
    )),
    GuideTopic("Daily work", "Apply for leave", listOf(
        "Menu → Staff → Leave Requests, then add the dates, the type (CL, ML or other) and the reason.",
        "The administrator approves or rejects it; you see the answer on the same screen.",
    )),
    GuideTopic("Daily work", "Ask for something to be deleted", listOf(
        "Only the administrator deletes. Tap Delete on the record and send the request with a reason.",
        "Your requests of the last week show on your Dashboard with their answer.",
    )),
    GuideTopic("Settings", "Lock the app with a PIN", listOf(
        "Menu → Settings & Help → App Lock, then set a 4–8 digit PIN.",
        "Choose how long the app may stay in the background before it asks again.",
    ), "A forgotten PIN can't be recovered: clear the app's data and sign in again."),
    GuideTopic("Settings", "Find any page", listOf(
        "Use Search and type a word such as 'fees' or 'admit card'; only pages your account may open are listed.",
    )),
    GuideTopic("Administration", "Give a staff member a login", listOf(
        "Add the person in Menu → Staff → Staff Directory.",
        "Menu → Admin → Staff & Logins, tap + (or the banner for everyone without a login).",
        "Pick the staff member, check the username, tap Create and send the login slip on WhatsApp.",
    ), "The temporary password is shown only once; you can always reset it.", adminOnly = true),
    GuideTopic("Administration", "Choose what a login can open", listOf(
        "Staff & Logins → Modules on the person's card.",
        "Pick a role (Teacher, Accounts, ...) or tick the modules, then Save.",
        "They get the change after their next sync. 'View as this user' in the ⋮ menu shows the app as they see it.",
    ), adminOnly = true),
    GuideTopic("Administration", "Answer password and delete requests", listOf(
        "Requests show on the Dashboard.",
        "Password reset: Set password, then send the new login. Delete request: Approve or Reject.",
    ), adminOnly = true),
    GuideTopic("Administration", "Staff attendance and reports", listOf(
        "Menu → Staff → Staff Attendance: mark Present, Absent or Leave for the day and Save.",
        "Staff Reports shows the month, the late register, leave balances and covers; its Settings set check-in and leave.",
    ), adminOnly = true),
    GuideTopic("Administration", "Back up and sync", listOf(
        "Menu → Settings & Help → Backup & Sync.",
        "Sync now sends and fetches changes; Back up now keeps a copy on the phone; To cloud shares a fresh copy.",
        "Restore replaces all data on the phone with the chosen backup; restart the app afterwards.",
    ), adminOnly = true),
    GuideTopic("Administration", "Start a new academic year", listOf(
        "Add the year in Menu → Admin → Master Settings.",
        "Menu → Admin → Promote / Rollover: move each class up, then mark the final-year class passed out.",
    ), adminOnly = true),
)

/** Short how-tos by topic, searchable; a tap opens a topic's steps. */
@Composable
fun UserGuideScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // Read from the composition, so an administrator switch recomposes this screen and re-runs the
    // filter below.
    val isAdmin = LocalIsAdmin.current
    // Kept as the MutableState object rather than a delegated var, because the object itself is
    // handed to UpdateQueryAction as the text field's change handler.
    val query = remember { mutableStateOf("") }
    // Title of the one card the user expanded by tapping; null means none is expanded.
    var openTitle by remember { mutableStateOf<String?>(null) }
    // Trimmed so that leading or trailing spaces neither stop a match nor show in the no-match
    // message: " fees " searches for "fees".
    val q = query.value.trim()
    // A topic passes when the role allows it and the query is empty or is found, ignoring case, in
    // its title, category or any step; the note is not searched, so "locked", which appears only
    // in a note, lists nothing.
    val topics = GUIDE_TOPICS.filter { (isAdmin || !it.adminOnly) &&
        (q.isEmpty() || it.title.contains(q, true) || it.category.contains(q, true) || it.steps.any { s -> s.contains(q, true) }) }

    // "user_guide" is this screen's own route, passed to the shared scaffold with the title and
    // the sign-out handler.
    AppScaffold(navController, "User Guide", "user_guide", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The search box and the manual link are always the first item, even when nothing
            // matches.
            item {
                // The field shows the query state's current text; changes go through the
                // UpdateQueryAction built around that same state.
                OutlinedTextField(query.value, UpdateQueryAction(query), Modifier.fillMaxWidth(),
                    label = { Text("Search the guide") }, singleLine = true)
                // Opens the "manual" route on top of this screen, so Back returns to the guide.
                TextButton(onClick = { navController.navigate("manual") }) { Text("Open the full manual") }
            }
            // Only reachable with a query, because with an empty query every topic the role allows
            // passes the filter.
            if (topics.isEmpty()) item { EmptyState("No topic matches \"$q\"") }
            // groupBy keeps categories in their first-seen order in GUIDE_TOPICS, and keeps topic
            // order within each category.
            topics.groupBy { it.category }.forEach { (category, list) ->
                item { Text(category, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
                // Titles act as lazy-list keys and as the open-card marker, so they must stay
                // distinct across GUIDE_TOPICS; Compose rejects duplicate keys in one list.
                items(list, key = { it.title }) { t ->
                    val open = openTitle == t.title || q.isNotEmpty()
                    // Tapping the open card closes it and tapping another moves the mark; during a
                    // search the tap still changes openTitle, but every card stays open.
                    Card(Modifier.fillMaxWidth().clickable { openTitle = if (openTitle == t.title) null else t.title }) {
                        Column(Modifier.padding(12.dp)) {
                            Text(t.title, fontWeight = FontWeight.SemiBold)
                            if (open) {
                                // Steps are numbered from 1: the first string is shown as "1. …".
                                t.steps.forEachIndexed { i, s -> Text("${i + 1}. $s", style = MaterialTheme.typography.bodyMedium) }
                                // Shown only for topics built with a note, in the smaller
                                // outline-coloured style.
                                t.note?.let { Text(it, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                }
            }
        }
    }
}
