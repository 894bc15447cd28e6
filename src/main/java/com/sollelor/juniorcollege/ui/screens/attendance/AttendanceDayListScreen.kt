/*
 * Shows the students recorded with one attendance status on one date, optionally narrowed to a
 * class and a stream, and for absentees offers ways to reach their parents. An
 * AttendanceDayListViewModel is built from the application's repositories and the route arguments,
 * and its rows flow is collected as Compose state so that each new list redraws the screen. The
 * status string sets both the title label and whether the absent-only actions appear: share, dial
 * and message. Dialing and messaging go through ContactActions, and sharing sends a plain-text
 * intent through the system chooser.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.FlexibleDate

/**
 * The opt-in is required because TopAppBar is marked as experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceDayListScreen(
    navController: NavController,
    date: String,
    status: String,
    classId: Long? = null,
    streamId: Long? = null
) {
    val context = LocalContext.current
    // Both repositories come from the application object, so this cast succeeds only when the
    // running Application is a SollelorApp.
    val appCtx = context.applicationContext as SollelorApp
    // The initializer runs only when no ViewModel of this class is already stored for the current
    // owner. The date, status, class and stream captured here are therefore those of the first
    // composition, and later recompositions reuse that instance.
    val vm: AttendanceDayListViewModel = viewModel(factory = viewModelFactory {
        initializer {
            AttendanceDayListViewModel(
                appCtx.studentRepository,
                appCtx.masterRepository,
                date,
                status,
                classId,
                streamId
            )
        }
    })
    // Calling collectAsState without an initial value requires rows to be a StateFlow, so its
    // current list is read at once and each later emission triggers recomposition.
    val rows by vm.rows.collectAsState()
    // Matching ignores case, and every status other than PRESENT is labelled "Absent". isAbsent is
    // true only for ABSENT itself, so a status such as "late" gets the Absent title but none of
    // the absentee actions.
    val statusLabel = if (status.equals("PRESENT", true)) "Present" else "Absent"
    val isAbsent = status.equals("ABSENT", true)
    // The route date is formatted once per composition, and the same text is reused in the title,
    // the shared list and the parent message.
    val shownDate = FlexibleDate.toDisplay(date)

    // This local function closes over shownDate; for roll "12" the message names the student,
    // gives "Roll 12" and states the displayed date.
    fun absenceMessage(name: String, roll: String): String =
        "Dear Parent, your ward $name (Roll $roll) was absent on $shownDate at Northfield Academy. Kindly ensure regular attendance."

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("$statusLabel – $shownDate")
                        // The subtitle is fixed text and still appears on a present list, where
                        // rows are not clickable.
                        Text("Tap a row to call the parent (absent only)", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    // Share the list of absentees for the shown date
                    if (isAbsent && rows.isNotEmpty()) {
                        // The share button is only composed when the list is for absentees and is
                        // non-empty, so an empty list is never shared.
                        IconButton(onClick = {
                            val text = buildString {
                                // The text is a header line followed by one "roll - name" line per
                                // row; two rows give three newline-terminated lines.
                                append("Absent on $shownDate\n")
                                rows.forEach { append("${it.rollNo} - ${it.studentName}\n") }
                            }
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_TEXT, text)
                            }
                            context.startActivity(Intent.createChooser(intent, "Share absentees"))
                        }) {
                            Icon(Icons.Default.Share, contentDescription = "Share list")
                        }
                    }
                },
                colors = sollelorTopBarColors()
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Header row
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // These header weights (0.9, 2, 1, 1) must match the cell weights in each row
                // below, or the columns will not line up.
                Text("Roll", Modifier.weight(0.9f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("Name", Modifier.weight(2f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("Stream", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("Batch", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            }
            HorizontalDivider()

            // An empty list replaces both the count and the list with a centred message that names
            // the status label.
            if (rows.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No students marked $statusLabel on this date",
                        color = MaterialTheme.colorScheme.outline)
                }
            } else {
                Text("${rows.size} student(s)", modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                    // Keying by studentId ties each item's composition to its student across list
                    // updates. Each studentId must be unique within rows, because LazyColumn
                    // rejects duplicate keys.
                    items(rows, key = { it.studentId }) { row ->
                        Column {
                            // A row tap dials the parent only for absentees with a non-blank
                            // phone; otherwise the plain Modifier leaves the row inert. The
                            // clickable is applied before the padding, so the padded area is part
                            // of the touch target.
                            Row(
                                Modifier.fillMaxWidth()
                                    .then(if (isAbsent && row.parentPhone.isNotBlank())
                                        Modifier.clickable { ContactActions.dial(context, row.parentPhone) } else Modifier)
                                    .padding(horizontal = 16.dp, vertical = 10.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(row.rollNo, Modifier.weight(0.9f), style = MaterialTheme.typography.bodySmall)
                                Column(Modifier.weight(2f)) {
                                    Text(row.studentName, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall)
                                    if (isAbsent) {
                                        // A blank phone shows a placeholder in the outline colour
                                        // instead of an empty line. A present phone is drawn in
                                        // the primary colour.
                                        Text(row.parentPhone.ifBlank { "No parent phone" },
                                            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                                            color = if (row.parentPhone.isBlank()) MaterialTheme.colorScheme.outline
                                                else androidx.compose.material3.MaterialTheme.colorScheme.primary)
                                    }
                                }
                                Text(row.stream, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodySmall)
                                Text(row.batch, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodySmall)
                            }
                            // This uses the same condition as the row's clickable, so every row
                            // that can be tapped to dial also gets explicit call and message
                            // buttons.
                            if (isAbsent && row.parentPhone.isNotBlank()) {
                                Row(
                                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                                    horizontalArrangement = Arrangement.End
                                ) {
                                    IconButton(onClick = { ContactActions.dial(context, row.parentPhone) }) {
                                        Icon(Icons.Default.Call, contentDescription = "Call parent",
                                            tint = androidx.compose.material3.MaterialTheme.colorScheme.primary)
                                    }
                                    // The absence message is built at click time from this row's
                                    // name and roll. It is passed along with the parent phone to
                                    // ContactActions.openWhatsApp.
                                    IconButton(onClick = {
                                        ContactActions.openWhatsApp(context, row.parentPhone,
                                            absenceMessage(row.studentName, row.rollNo))
                                    }) {
                                        Icon(Icons.Default.Chat, contentDescription = "Inform via WhatsApp",
                                            tint = androidx.compose.material3.MaterialTheme.colorScheme.tertiary)
                                    }
                                }
                            }
                            // The divider sits inside each item's Column, so it scrolls with its
                            // row and follows the action buttons when they are shown.
                            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant, thickness = 0.5.dp)
                        }
                    }
                }
            }
        }
    }
}
