/*
 * Holds three composables for delete requests. AskDeleteDialog lets staff send a request: it reads
 * the current user name from sessionManager and passes it to deleteRequestRepository.request.
 * DeleteRequestsCard lists pending requests for an administrator, and its Approve and Reject
 * buttons hand off to action classes that share one busy state. MyDeleteRequests shows each user
 * their own recent requests and the outcome of each. Both lists skip rows whose tableName is
 * "password_reset".
 */
package com.sollelor.juniorcollege.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Dialog for asking an administrator to delete an item instead of deleting it
 * directly. The request is sent through the delete request repository so an
 * administrator can approve or reject it.
 *
 * [label] is a human description of the item; [table] and [cloudId] identify
 * the item to delete.
 */
@Composable
fun AskDeleteDialog(
    label: String,
    table: String,
    cloudId: String?,
    module: String,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    // reason and sending are rememberSaveable, so a typed reason and the in-progress flag survive
    // configuration changes such as rotation.
    var reason by rememberSaveable { mutableStateOf("") }
    // Once true, sending is never set back to false here; the dialog ends through onDismiss after
    // the request call returns.
    var sending by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Tapping outside or pressing back does nothing while a request is being sent.
    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        confirmButton = {
            Button(
                enabled = !sending && cloudId != null,
                onClick = {
                    sending = true
                    scope.launch {
                        // first() takes the current value of the userName flow, and a null name is
                        // stored as an empty string.
                        val by = app.sessionManager.userName.first().orEmpty()
                        // Send is enabled only when cloudId is non-null, so cloudId is not null
                        // when this runs.
                        app.deleteRequestRepository
                            .request(table, cloudId!!, label, reason, module, by)
                        Toast.makeText(context, "Sent to the administrator", Toast.LENGTH_LONG).show()
                        // The dialog stays open, showing "Sending…", until request returns. The
                        // toast and onDismiss then run in that order.
                        onDismiss()
                    }
                },
            ) { Text(if (sending) "Sending…" else "Send request") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !sending) { Text("Cancel") } },
        title = { Text("Ask to delete") },
        text = {
            Column {
                Text(label, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(6.dp))
                Text(
                    "You can't delete this directly — an administrator must approve it. Send a request; they'll review and either delete it or reject it.",
                    style = MaterialTheme.typography.bodySmall,
                )
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Reason (optional)") },
                    enabled = !sending,
                    singleLine = false,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Without a cloudId, Send stays disabled, and this line tells the user how to get
                // one.
                if (cloudId == null) {
                    Text("This hasn't reached the cloud yet — tap Sync now on the Dashboard, then ask again.",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            }
        },
    )
}

/** Delete requests awaiting admin, with Approve/Reject buttons. */
@Composable
fun DeleteRequestsCard(requests: List<DeleteRequestEntity>) {
    // Only PENDING rows are kept. For example, with one APPROVED row, one pending row and one
    // pending "password_reset" row, pending holds one item and the header reads "Delete requests
    // (1)".
    val pending = requests.filter { it.status == "PENDING" && it.tableName != "password_reset" }
    // The early return comes before anything is drawn, including the trailing Spacer, so no gap is
    // left when nothing is pending.
    if (pending.isEmpty()) return
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // Holds the uid of the request in flight. Any non-null value disables Approve and Reject on
    // every row, so only one decision runs at a time.
    val busy = remember { mutableStateOf<String?>(null) }

    Card(modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("Delete requests (${pending.size})", fontWeight = FontWeight.Bold)
            pending.forEach { r ->
                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                Text(r.label, fontWeight = FontWeight.SemiBold)
                // requestedAt is epoch milliseconds. The pattern gives day, short month and
                // 12-hour time in the device's default time zone, and Locale.US keeps month and
                // AM/PM text in English. The reason is appended after a dash only when it is not
                // blank.
                Text(
                    "Asked by ${r.requestedBy} · " +
                        java.text.SimpleDateFormat("dd-MMM h:mm a", java.util.Locale.US).format(java.util.Date(r.requestedAt)) +
                        if (r.reason.isNotBlank()) " — ${r.reason}" else "",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weighted Spacer takes the free width, which pushes both buttons to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    // Approval deletes the record in the cloud and closes the request
                    // (DeleteRequestRepository.decide with true); rejection only closes it.
                    TextButton(enabled = busy.value == null,
                        onClick = DeleteRequestCardDeleteAction(r, scope, busy, app, context)) { Text("Approve delete") }
                    // Each action object captures this row's entity along with the shared scope,
                    // busy state, app and context.
                    TextButton(enabled = busy.value == null,
                        onClick = DeleteRequestCardRejectAction(r, scope, busy, app, context)) { Text("Reject") }
                }
            }
        }
    }
    // This gap below the card is drawn only when the card itself is shown.
    Spacer(Modifier.height(12.dp))
}

/** Staff see whether their delete request was approved or rejected (last 7 days). */
@Composable
fun MyDeleteRequests(requests: List<DeleteRequestEntity>, myName: String) {
    // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so the cutoff is exactly one week before the
    // current time.
    val weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
    // The name match ignores case, so "admin" matches "ADMIN". requestedAt must be strictly after
    // the cutoff, and rows of every status are kept.
    val mine = requests.filter {
        it.requestedBy.equals(myName, ignoreCase = true) &&
            it.requestedAt > weekAgo && it.tableName != "password_reset"
    }
    if (mine.isEmpty()) return
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("My delete requests", fontWeight = FontWeight.Bold)
            mine.forEach { r ->
                val s = when (r.status) {
                    "APPROVED" -> "deleted"
                    "REJECTED" -> "rejected by ${r.decidedBy}"
                    else -> "waiting"
                }
                Text("${r.label} — $s", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}
