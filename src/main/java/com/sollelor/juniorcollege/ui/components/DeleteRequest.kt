package com.sollelor.juniorcollege.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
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
    app: SollelorApp,
    table: String,
    cloudId: String?,
    label: String,
    module: String,
    context: Context,
    onDismiss: () -> Unit,
) {
    // Both values survive configuration changes, so a rotation during a send keeps the typed
    // reason and the locked controls.
    var reason by rememberSaveable { mutableStateOf("") }
    // While sending, both buttons, the text field and outside-tap dismissal are disabled.
    var sending by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = { if (!sending) onDismiss() },
        confirmButton = {
            Button(
                enabled = !sending,
                onClick = {
                    sending = true
                    scope.launch {
                        // A missing user name is sent as an empty string, not null.
                        val by = app.sessionManager.userName.first().orEmpty()
                        app.deleteRequestRepository
                            .request(table, cloudId!!, label, reason, module, by)
                        Toast.makeText(context, "Sent to the administrator", Toast.LENGTH_LONG).show()
                        // Closes only after the request call returns; sending is never reset here,
                        // so the dialog stays locked until onDismiss removes it.
                        onDismiss()
                    }
                },
            ) { Text(if (sending) "Sending…" else "Send request") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !sending) { Text("Cancel") } },
        title = { Text("Ask to delete") },
        text = {
            Column {
                // Long labels are cut at two lines with an ellipsis.
                Text(label, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(6.dp))
                Text(
                    "You can't delete this directly — an administrator must approve it. Send a request; they'll review and either delete it or reject it.",
                    style = MaterialTheme.typography.bodySmall,
                )
                // The reason is optional and is sent as typed, including an empty string.
                OutlinedTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = { Text("Reason (optional)") },
                    enabled = !sending,
                    singleLine = false,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}
