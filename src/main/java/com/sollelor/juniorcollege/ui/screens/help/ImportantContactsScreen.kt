/*
 * Shows a searchable contact list: fixed emergency helplines, then active, non-deleted staff with
 * a phone number grouped under their designation, each row with a Call button and, for staff, a
 * WhatsApp button. One query string filters both parts on every recomposition. Helplines open the
 * dialer through an ACTION_DIAL intent, while staff rows go through ContactActions. Staff come
 * from the app's staff repository flow, collected as state that starts as an empty list.
 */
package com.sollelor.juniorcollege.ui.screens.help

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.util.ContactActions

/** National helplines, dialled as they are (short numbers). */
private val EMERGENCY = listOf(
    "Emergency (all services)" to "112",
    "Police" to "100",
    "Fire" to "101",
    "Ambulance" to "108",
    "Women helpline" to "181",
    "Child helpline" to "1098",
)

/**
 * Important contacts: the emergency helplines, then everyone in the Staff Directory with a phone
 * (warden, hostel, driver, office...), grouped by designation, to call or WhatsApp.
 */
@Composable
fun ImportantContactsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    // remember keeps the same flow across recompositions, so collection is not restarted each
    // time.
    val staff by remember { app.staffRepository.observeAll() }.collectAsState(emptyList())
    val query = remember { mutableStateOf("") }
    // Trimmed, so a query of only spaces shows everything.
    val q = query.value.trim()
    // Name and designation match ignoring case, the phone as typed; a blank designation sorts as
    // "~", after the letters, so those people come last and are grouped under "Staff", joining any
    // group already named Staff.
    val people = staff.filter { it.isActive && !it.isDeleted && it.phone.isNotBlank() }
        .filter { q.isEmpty() || it.name.contains(q, true) || it.designation.contains(q, true) || it.phone.contains(q) }
        .sortedWith(compareBy({ it.designation.ifBlank { "~" }.lowercase() }, { it.name.lowercase() }))
        .groupBy { it.designation.ifBlank { "Staff" } }
    // A helpline matches on its label ignoring case or on its number.
    val helplines = EMERGENCY.filter { q.isEmpty() || it.first.contains(q, true) || it.second.contains(q) }

    AppScaffold(navController, "Important Contacts", "important_contacts", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            item {
                OutlinedTextField(query.value, UpdateQueryAction(query), Modifier.fillMaxWidth(),
                    label = { Text("Find (name, post, number)") }, singleLine = true)
            }
            // The heading appears only when some helpline survives the filter.
            if (helplines.isNotEmpty()) item { Text("Emergency", fontWeight = FontWeight.Bold) }
            items(helplines) { (label, number) ->
                ContactRow(label, number) {
                    // ACTION_DIAL only fills the number into the dialer; runCatching swallows the
                    // exception startActivity throws when no app can handle it.
                    runCatching {
                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }
            people.forEach { (designation, list) ->
                item { Text(designation, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
                // Keying by staff id keeps each row's identity stable as filtering changes the
                // list.
                items(list, key = { it.id }) { s ->
                    ContactRow(s.name, s.phone, onWhatsApp = { ContactActions.openWhatsApp(context, s.phone, "") }) {
                        ContactActions.dial(context, s.phone)
                    }
                }
            }
            // Shown only when neither helplines nor staff match the query.
            if (people.isEmpty() && helplines.isEmpty()) item { EmptyState("No contact matches") }
            // Checks the whole unfiltered staff list, so the hint shows only while no staff record
            // at all has a phone.
            if (staff.none { it.phone.isNotBlank() }) item {
                Text("Staff phone numbers appear here once they are in the Staff Directory.",
                    color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * One card row: name and number take the free width, followed by an optional WhatsApp button and a
 * Call button.
 */
@Composable
private fun ContactRow(name: String, number: String, onWhatsApp: (() -> Unit)? = null, onCall: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the leftover width, pushing the buttons to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(name, fontWeight = FontWeight.SemiBold)
                Text(number, style = MaterialTheme.typography.bodySmall)
            }
            // The WhatsApp button is drawn only when a handler is given, which helpline rows do
            // not pass.
            if (onWhatsApp != null) TextButton(onClick = onWhatsApp) { Text("WhatsApp") }
            TextButton(onClick = onCall) { Text("Call") }
        }
    }
}
