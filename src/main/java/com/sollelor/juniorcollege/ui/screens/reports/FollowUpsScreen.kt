/*
 * Shows the open parent follow-ups supplied by FollowUpsViewModel, with a summary line counting
 * how many are due today or overdue. The view model is built from the application's student and
 * contact-log repositories, and its rows flow is collected as Compose state, so each new emission
 * recomposes the header and the list. Each card can open that student's contact log, call or
 * message the parent, or pass its entry to the view model's markDone.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Message
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.sollelor.juniorcollege.data.local.entity.ContactChannel
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate

@Composable
fun FollowUpsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Throws ClassCastException unless the application class is SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The factory's initializer runs only when the current ViewModelStoreOwner has no
    // FollowUpsViewModel yet. Later recompositions get the same instance back, so the repositories
    // are captured once.
    val viewModel: FollowUpsViewModel = viewModel(factory = viewModelFactory {
        initializer { FollowUpsViewModel(app.studentRepository, app.contactLogRepository) }
    })
    val rows by viewModel.rows.collectAsState()
    // Read again on every recomposition. The header count and each card's status use this same
    // value, so they agree within one pass.
    val today = ContactLogRepository.today()
    // The <= test counts due-today and overdue rows together. For example, follow-up dates of
    // yesterday, today and tomorrow give a dueCount of 2 out of 3 rows.
    val dueCount = rows.count { it.entry.followUpDate <= today }

    AppScaffold(navController, "Follow-ups", "follow_ups", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // When rows is empty, dueCount is 0, so the "Nothing to follow up." message is
                // drawn in the outline colour. Otherwise the error colour is used as soon as one
                // row is due.
                Text(
                    if (rows.isEmpty()) "Nothing to follow up."
                    else "${rows.size} open follow-up(s), $dueCount due today or overdue",
                    color = if (dueCount > 0) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "Add follow-ups from a student's profile → Parent Contact Log.",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keys must be unique among the rows, because LazyColumn rejects duplicate keys.
                // Keying by entry id keeps each card's identity stable when rows are added or
                // removed.
                items(rows, key = { it.entry.id }) { row ->
                    val e = row.entry
                    // The strict < leaves an entry due today out of overdue. The when below
                    // therefore checks overdue first, then equality with today, and treats
                    // anything else as a future date.
                    val overdue = e.followUpDate < today
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(
                                "${row.rollNo}  •  ${row.name}",
                                modifier = Modifier.clickable {
                                    // Navigates by the entry's studentId, not its own id, so the
                                    // contact log for the whole student opens.
                                    navController.navigate(Routes.studentContactLog(e.studentId))
                                },
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                when {
                                    overdue -> "Overdue since " + FlexibleDate.toDisplay(e.followUpDate)
                                    e.followUpDate == today -> "Due today"
                                    else -> "Due " + FlexibleDate.toDisplay(e.followUpDate)
                                },
                                color = if (overdue) MaterialTheme.colorScheme.error
                                else MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelLarge
                            )
                            // Blank parts are dropped before joining. A reason of "Absent" with a
                            // blank note shows just "Absent". If both are blank, the line is
                            // skipped.
                            val what = listOf(e.reason, e.note).filter { it.isNotBlank() }.joinToString(" — ")
                            if (what.isNotBlank()) Text(what, style = MaterialTheme.typography.bodySmall)
                            Text(
                                "Last contact: ${ContactChannel.label(e.channel)}, " +
                                        FlexibleDate.toDisplay(e.contactDate),
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.labelSmall
                            )
                            Row(verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                // dial reports success as a Boolean; only a false result shows the
                                // toast.
                                TextButton({ if (!ContactActions.dial(context, row.phone)) toast(context, "No valid contact number") }) {
                                    Icon(Icons.Filled.Call, null); Text("Call")
                                }
                                TextButton({
                                    val msg = "Dear Parent, following up regarding ${row.name} (Roll ${row.rollNo}) at Lakeside Academy. Thank you."
                                    // Short-circuit evaluation means SMS is tried only when
                                    // openWhatsApp returns false. The toast appears only if both
                                    // return false, so this button can end up sending an SMS
                                    // despite its label.
                                    if (!ContactActions.openWhatsApp(context, row.phone, msg)
                                        && !ContactActions.sendSms(context, row.phone, msg)
                                    ) toast(context, "No valid contact number")
                                }) { Icon(Icons.Filled.Message, null); Text("WhatsApp") }
                                // The weighted spacer takes up the leftover width and pushes Mark
                                // done to the end of the row.
                                Spacer(Modifier.weight(1f))
                                // The whole entry is passed, not only its id.
                                Button({ viewModel.markDone(e) }) {
                                    Icon(Icons.Filled.Check, null)
                                    Text("Mark done")
                                }
                            }
                        }
                    }
                }
                // A keyless trailing item that adds 80dp of blank scroll space after the last
                // card. It is emitted even when rows is empty.
                item { Spacer(Modifier.height(80.dp)) }
            }
        }
    }
}
