package com.sollelor.juniorcollege.ui.components

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.DeleteRequestEntity
import kotlinx.coroutines.launch

@Composable
fun AskDeleteDialog(label: String, table: String, cloudId: String?, module: String, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ask admin to delete") },
        text = {
            Column {
                Text(label, fontWeight = FontWeight.SemiBold)
                Text("Only the administrator can delete. Say why; they will approve or reject it.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(value = reason, onValueChange = { reason = it },
                    label = { Text("Reason *") }, modifier = Modifier.fillMaxWidth())
                // Without a cloudId the request cannot be sent, so the Send button stays disabled
                // and this hint explains why.
                if (cloudId == null) {
                    Text("This hasn't reached the cloud yet — tap Sync now on the Dashboard, then ask again.",
                        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !sending && cloudId != null && reason.isNotBlank(),
                onClick = {
                    sending = true
                    scope.launch {
                        val r = app.repository.requestDelete(table, cloudId, label, reason,
                            AppState.ait.role, module, currentBranch(context))
                        Toast.makeText(context, "${r.message}. Admin will approve or reject.", Toast.LENGTH_LONG).show()
                        onDismiss()
                    }
                }
            ) { Text("Send to admin") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/** Delete requests awaiting admin, with Approve/Reject buttons. */
@Composable
fun DeleteRequestsCard(requests: List<DeleteRequestEntity>) {
    // password_reset rows share this list but are excluded here, so only table delete requests get
    // Approve and Reject.
    val pending = requests.filter { it.status == "PENDING" && it.tableName != "password_reset" }
    // With nothing pending, the card draws nothing, including the trailing spacer.
    if (pending.isEmpty()) return
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    // Holds the cloudId, or the local id when cloudId is null, of the request in flight. Any
    // non-null value disables Approve and Reject on every row, so only one decision runs at a
    // time.
    var busy by remember { mutableStateOf<String?>(null) }

    Card(modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text("Delete requests (${pending.size})", fontWeight = FontWeight.Bold)
            pending.forEach { r ->
                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                Text(r.label, fontWeight = FontWeight.SemiBold)
                Text(
                    "Asked by ${r.requestedBy} · " +
                        java.text.SimpleDateFormat("dd-MMM h:mm a", java.util.Locale.US).format(java.util.Date(r.requestedAt)) +
                        if (r.reason.isNotBlank()) " — ${r.reason}" else "",
                    style = MaterialTheme.typography.bodySmall
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    TextButton(enabled = busy == null, onClick = {
                        busy = r.cloudId ?: r.id
                        scope.launch {
                            // Approval goes through approveTableDeleteRequest, while rejection
                            // only records the decision through decideDeleteRequest with approved
                            // = false.
                            val res = app.repository.approveTableDeleteRequest(r, approver = "Owner")
                            Toast.makeText(context, res.message, Toast.LENGTH_LONG).show()
                            busy = null
                        }
                    }) { Text("Approve delete") }
                    TextButton(enabled = busy == null, onClick = {
                        busy = r.cloudId ?: r.id
                        scope.launch {
                            app.repository.decideDeleteRequest(r, approver = "Owner", approved = false)
                            // The reject toast is fixed text and does not depend on what
                            // decideDeleteRequest returns.
                            Toast.makeText(context, "Request rejected — the entry is unchanged.", Toast.LENGTH_LONG).show()
                            busy = null
                        }
                    }) { Text("Reject") }
                }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
}

/** Staff see whether their delete request was approved or rejected (last 7 days). */
@Composable
fun MyDeleteRequests(requests: List<DeleteRequestEntity>, myName: String) {
    // Cutoff is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms before now, computed as Long. Only
    // requests made after it are listed.
    val weekAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000
    val mine = requests.filter {
        // The name match ignores case, so "Asha" and "asha" count as the same requester.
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
