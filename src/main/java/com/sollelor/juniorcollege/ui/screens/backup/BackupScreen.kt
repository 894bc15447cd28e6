/*
 * Runs the Backup & Sync screen on BackupViewModel. The first card starts a cloud sync and shows
 * the last sync time, summary and result; the second holds the backup actions, and each stored
 * backup follows as its own card. Messages from the view model appear as a snackbar and are then
 * cleared. Export takes two steps: the chosen backup waits in pendingExport while the system
 * create-document picker runs, and the picker's callback pairs the destination with it.
 */
package com.sollelor.juniorcollege.ui.screens.backup

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.sollelor.juniorcollege.data.repository.BackupFile
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.util.SupabaseConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Backup & Sync: sync with the cloud now, back up the database, and keep, send, restore or delete the copies. */
@Composable
fun BackupScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: BackupViewModel = viewModel(
        factory = viewModelFactory { initializer { BackupViewModel(app.backupRepository, app.syncRepository) } }
    )
    val backups by vm.backupList.collectAsState()
    val message by vm.message.collectAsState()
    val syncing by vm.isSyncing.collectAsState()
    val lastResult by vm.lastResult.collectAsState()
    val lastSyncedAt by vm.lastSyncedAt.collectAsState()
    val lastSummary by vm.lastSummary.collectAsState()
    val isAdmin = LocalIsAdmin.current
    val snackbar = remember { SnackbarHostState() }
    // Keyed on the message, so each new one shows once. showSnackbar suspends until the snackbar
    // is dismissed, and only then does clearMessage reset the message to null, which lets the same
    // text show again later.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    // The backup chosen for "Export" waits here until the picker hands back a destination.
    val pendingExport = remember { mutableStateOf<BackupFile?>(null) }
    // The pending backup is read and cleared before the null checks, so a cancelled picker also
    // forgets it and a later export cannot reuse a stale choice.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri: Uri? ->
        val b = pendingExport.value
        pendingExport.value = null
        if (uri != null && b != null) vm.exportTo(uri, b)
    }
    // Any content type can be chosen here; a cancelled pick returns null and nothing happens.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) vm.importFrom(uri)
    }

    AppScaffold(navController, "Backup & Sync", "backup", userName, onLogout) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The snackbar host is the first list item, so it scrolls with the content instead of
            // staying fixed on screen.
            item { SnackbarHost(snackbar) }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SectionCardIcon(Icons.Default.Sync)()
                            Text("Cloud sync", fontWeight = FontWeight.Bold)
                        }
                        // Only a notice; the sync button below stays enabled either way.
                        if (!SupabaseConfig.isConfigured()) {
                            Text("No cloud project is set up on this phone, so it works on its own data.",
                                style = MaterialTheme.typography.bodySmall)
                        }
                        // A null last-sync time means no sync has finished yet, so the line shows
                        // "never".
                        Text("Last synced: " + (lastSyncedAt?.let { formatTime(it) } ?: "never"),
                            style = MaterialTheme.typography.bodySmall)
                        lastSummary?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                        // Success shows the sent and received counts; failure shows the message,
                        // or "unknown error" when it is null.
                        lastResult?.let { r ->
                            Text(
                                if (r.success) "Sync done: ${r.pushed} sent, ${r.pulled} received"
                                else "Sync failed: ${r.message ?: "unknown error"}",
                                color = if (r.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // Disabled while a sync runs, and a small spinner shows inside the button
                        // meanwhile.
                        Button(onClick = { vm.syncNow() }, enabled = !syncing, modifier = Modifier.fillMaxWidth()) {
                            if (syncing) CircularProgressIndicator(Modifier.padding(end = 8.dp).size(18.dp))
                            Text(if (syncing) "Syncing…" else "Sync now")
                        }
                    }
                }
            }
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SectionCardIcon(Icons.Default.Backup)()
                            Text("Backups on this phone", fontWeight = FontWeight.Bold)
                        }
                        // The admin flag and the import launcher are handed in so that content can
                        // gate and start the import.
                        BackupSectionContent(isAdmin, vm, app, context, importLauncher)
                    }
                }
            }
            if (backups.isEmpty()) {
                item { EmptyState("No backups yet") }
            } else {
                item {
                    Text("Tap a backup to send it; the buttons export, restore or delete it.",
                        color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
                }
                // Each card is keyed by its file path. Tapping the card shares the file, while the
                // buttons inside it export, restore or delete.
                items(backups, key = { it.file.path }) { b ->
                    Card(onClick = ShareBackupAction(b, app, context), modifier = Modifier.fillMaxWidth(),
                        content = BackupFileCardContent(isAdmin, b, exportLauncher, pendingExport, app, context, vm))
                }
            }
        }
    }
}

/** A backup's time as "dd-MMM-yyyy, hh:mm a". */
fun formatTime(millis: Long): String = SimpleDateFormat("dd-MMM-yyyy, hh:mm a", Locale.ENGLISH).format(Date(millis))

/**
 * Small icon helpers used by the backup card buttons; each sets its own content description for
 * accessibility.
 */
@Composable
fun exportIcon() = Icon(Icons.Default.SaveAlt, contentDescription = "Export")

@Composable
fun restoreIcon() = Icon(Icons.Default.Restore, contentDescription = "Restore")

/**
 * The delete icon takes the theme's error color to set it apart from the export and restore icons.
 */
@Composable
fun deleteIcon() = Icon(Icons.Default.Delete, contentDescription = "Delete", tint = MaterialTheme.colorScheme.error)
