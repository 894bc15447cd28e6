/*
 * Shows a report screen listing the students the view model returns as consecutive absentees, each
 * in a card with contact actions. A view model built from the application's student, master and
 * attendance repositories exposes the rows as state, and the screen collects that state so the
 * list redraws whenever it changes. Tapping WhatsApp tries WhatsApp and then SMS, and records a
 * contact-log entry on a coroutine tied to this composition only when one of them opens. Call
 * shows a toast if dialing fails, and + Note navigates to the student's contact-log route.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.widget.Toast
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
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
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
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate
import kotlinx.coroutines.launch

/**
 * Report of students absent 3 or more days in a row, counting only the days
 * on which attendance was taken. Each row offers a call, a WhatsApp/SMS
 * message and a link to the student's contact log.
 */
@Composable
fun ConsecutiveAbsenteesScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    // The click lambdas below capture this context for dialing, messaging and toasts.
    val context = LocalContext.current
    // The application object must be SollelorApp, or this cast throws a ClassCastException.
    val app = context.applicationContext as SollelorApp
    // The factory runs only when no view model exists yet for the current owner, so later
    // recompositions reuse the same instance and read the repositories from app just once.
    val vm: ConsecutiveAbsenteesViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                ConsecutiveAbsenteesViewModel(
                    app.studentRepository,
                    app.masterRepository,
                    app.attendanceRepository
                )
            }
        }
    )
    // Because the value is read through the delegate, this composable runs again each time the
    // rows state emits a new list.
    val rows by vm.rows.collectAsState()
    // This scope belongs to the composition, so logging coroutines launched from it are cancelled
    // if the screen leaves composition before they finish.
    val scope = rememberCoroutineScope()

    AppScaffold(
        navController = navController,
        title = "Absent 3+ Days",
        currentRoute = "consecutive_absentees",
        userName = userName,
        onLogout = onLogout
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The header depends on the list size: an empty list shows the all-clear text in
                // the outline colour, and four rows show "4 student(s) absent 3 or more days in a
                // row" in the error colour.
                Text(
                    if (rows.isEmpty()) "No student is absent 3 or more days in a row."
                    else "${rows.size} student(s) absent 3 or more days in a row",
                    color = if (rows.isNotEmpty()) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "Counts only days attendance was taken, so Sundays and holidays don't matter.",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Cards are keyed by studentId so each one keeps its identity when rows are
                // reordered or updated; LazyColumn requires keys to be unique, so two rows with
                // the same studentId would make it throw.
                items(rows, key = { it.studentId }) { r ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text("${r.rollNo}  •  ${r.name}", fontWeight = FontWeight.SemiBold)
                            // The class/stream line is skipped entirely when the value is blank,
                            // so the card contains no empty text line.
                            if (r.classStream.isNotBlank()) {
                                Text(
                                    r.classStream,
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // days is the length of the absence run and lastDate is its most
                            // recent absent day, formatted for display by FlexibleDate.
                            Text(
                                "Absent ${r.days} days in a row (latest ${FlexibleDate.toDisplay(r.lastDate)})",
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // Dials the row's phone number.
                                TextButton(onClick = {
                                    val dialed = ContactActions.dial(context, r.phone)
                                    if (!dialed) toast(context, "No valid contact number")
                                }) { Text("Call") }
                                // Opens WhatsApp (pre-filled); if that fails,
                                // falls back to a plain SMS.
                                TextButton(onClick = {
                                    val msg = "Dear Parent, ${r.name} (Roll ${r.rollNo}) " +
                                        "has been absent from VIMTAS for ${r.days} days in a row. " +
                                        "Kindly let us know the reason and send the student to college. Thank you."
                                    val opened = ContactActions.openWhatsApp(context, r.phone, msg) ||
                                        ContactActions.sendSms(context, r.phone, msg)
                                    if (opened) {
                                        // The entry is logged only after WhatsApp or SMS actually
                                        // opened. It is launched asynchronously, so the click
                                        // handler returns without waiting for the repository
                                        // write.
                                        scope.launch {
                                            app.contactLogRepository.autoLog(
                                                r.studentId,
                                                "WHATSAPP",
                                                "Absent 3+ days in a row",
                                                userName
                                            )
                                        }
                                    } else {
                                        // This branch is reached only when both openWhatsApp and
                                        // sendSms return false.
                                        toast(context, "No valid contact number")
                                    }
                                }) { Text("WhatsApp") }
                                // The weighted spacer takes up the leftover width, which pushes +
                                // Note to the right edge of the row.
                                Spacer(Modifier.weight(1f))
                                TextButton(onClick = {
                                    navController.navigate(Routes.studentContactLog(r.studentId))
                                }) { Text("+ Note") }
                            }
                        }
                    }
                }
                // This trailing item adds 72dp of empty space after the last card, so the final
                // card can scroll up above the bottom edge.
                item { Spacer(Modifier.height(72.dp)) }
            }
        }
    }
}

/**
 * Shows a short Toast. Both contact buttons use it for failure messages, and because it is a
 * public top-level function, other code in this package can call it too.
 */
fun toast(context: Context, msg: String) =
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
