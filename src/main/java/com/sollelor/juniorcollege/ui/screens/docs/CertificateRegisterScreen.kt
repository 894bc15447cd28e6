/*
 * Shows the certificate register, fetched through the app's sync repository, as a searchable list
 * that can be filtered by certificate type, and lets admins cancel an entry with a required
 * reason. A LaunchedEffect keyed on the reload counter fetches the list into entries. The type
 * list and the visible rows are recomputed from that state on every recomposition. Setting
 * cancelling to an entry opens the confirm dialog, and a successful cancel bumps reload so the
 * list is fetched again.
 */
package com.sollelor.juniorcollege.ui.screens.docs

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entries is null until the first fetch returns, or after Retry clears it. That null is what shows
 * the spinner and hides the empty-list text.
 */
@Composable
fun CertificateRegisterScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // This cast requires the application class to be SollelorApp and throws otherwise.
    val app = context.applicationContext as SollelorApp
    val isAdmin = LocalIsAdmin.current
    val scope = rememberCoroutineScope()
    var entries by remember { mutableStateOf<List<SyncRepository.RegisterEntry>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Only a counter whose change restarts the load effect. Its value is never read otherwise, so
    // each increment means one more fetch.
    var reload by remember { mutableStateOf(0) }
    // Null means no type filter; otherwise only rows whose certType equals this string are shown.
    var typeFilter by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    // A non-null entry here opens the cancel dialog for that entry, and setting it back to null
    // closes it.
    var cancelling by remember { mutableStateOf<SyncRepository.RegisterEntry?>(null) }

    // Changing reload cancels any fetch still running and starts a new one. Clearing error first
    // hides the old message while the new request runs.
    LaunchedEffect(reload) {
        error = null
        runCatching { app.syncRepository.certificateRegister() }
            .onSuccess { entries = it }
            .onFailure {
                // Rethrowing keeps a cancelled coroutine (leaving the screen or a newer reload)
                // from being reported as a load failure, since runCatching would otherwise catch
                // it.
                if (it is CancellationException) throw it
                // Entries is left as it was on failure, so a failed refresh after a cancel still
                // shows the earlier list above this message.
                error = "Couldn't load the register. It needs internet, and the latest " +
                    "database update in Supabase."
            }
    }

    // Type buttons come from all entries, not the filtered rows, so they stay put while searching.
    // For types B, A, B the buttons read All, A, B.
    val all = entries ?: emptyList()
    val types = all.map { it.certType }.distinct().sorted()
    // Type filter first, then a case-insensitive search across the main text fields
    val shown = all.filter { e ->
        (typeFilter == null || e.certType == typeFilter) &&
            (query.isBlank() || listOf(e.certNo, e.studentName, e.admissionNo, e.purpose)
                .any { it.contains(query.trim(), ignoreCase = true) })
    }

    AppScaffold(navController, "Certificate Register", "certificate_register", userName, onLogout) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text("Search") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The filter row only appears once at least one entry has loaded.
            if (types.isNotEmpty()) {
                item {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A disabled button marks the current choice. All is disabled while no
                        // type is selected, and each type button is disabled while it is the
                        // active filter.
                        TextButton(onClick = { typeFilter = null }, enabled = typeFilter != null) { Text("All") }
                        types.forEach { t ->
                            TextButton(onClick = { typeFilter = t }, enabled = typeFilter != t) { Text(t) }
                        }
                    }
                }
            }
            // Retry clears entries as well as bumping reload, so the spinner returns while the
            // effect clears the error.
            error?.let { msg ->
                item {
                    Column {
                        Text(msg, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = {
                            entries = null
                            reload++
                        }) { Text("Retry") }
                    }
                }
            }
            // The spinner shows only while nothing has loaded and no error is pending.
            if (entries == null && error == null) {
                item { CircularProgressIndicator() }
            }
            // Keys use each entry's id, so ids must be unique within the list for LazyColumn. This
            // also keeps rows stable when the filter changes.
            items(shown, key = { it.id }) { e ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(e.certNo, style = MaterialTheme.typography.titleSmall)
                        Text("${e.studentName} (${e.admissionNo})")
                        Text(
                            "${e.certType} · ${e.purpose}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // Only admins see the cancel action.
                        if (isAdmin) {
                            TextButton(onClick = { cancelling = e }) { Text("Cancel") }
                        }
                    }
                }
            }
            // Checking entries first keeps this message from showing during loading or after a
            // failed first load. The text depends on whether the unfiltered list is empty or only
            // the filter removed everything.
            if (entries != null && shown.isEmpty()) {
                item {
                    Text(
                        if (all.isEmpty()) "No certificates issued yet."
                        else "No matches for this filter.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        }
    }

    // The dialog is placed outside the scaffold and appears whenever an entry is chosen for
    // cancelling.
    cancelling?.let { e ->
        var reason by remember(e.id) { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { cancelling = null },
            title = { Text("Cancel ${e.certNo}?") },
            text = {
                Column {
                    Text(
                        "It stays in the register marked as cancelled, and the number " +
                            "isn't used again."
                    )
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        label = { Text("Reason (required)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = reason.isNotBlank(),
                    onClick = {
                        scope.launch {
                            // The reason is trimmed before sending, and the button is enabled only
                            // when it is not blank. The dialog closes right away through the
                            // assignment after launch, and the request carries on in a coroutine
                            // tied to this screen.
                            runCatching { app.syncRepository.cancelCertificate(e.id, reason.trim()) }
                                .onSuccess { reload++ }
                                .onFailure {
                                    // On failure the list is not reloaded; a long toast is the
                                    // only sign.
                                    android.widget.Toast.makeText(
                                        context, "Couldn't cancel. Still online?",
                                        android.widget.Toast.LENGTH_LONG
                                    ).show()
                                }
                        }
                        cancelling = null
                    }
                ) { Text("Cancel it") }
            },
            dismissButton = { TextButton({ cancelling = null }) { Text("No") } }
        )
    }
}
