package com.sollelor.juniorcollege.ui.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.util.SupabaseConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared sync-status strip: lets the user tell (1) whether they're online and (2) whether there
 * are unsynced local changes waiting.
 *
 * It only takes up space when there is something to report — nothing is rendered when
 * online-and-nothing-pending.
 *
 * Does nothing at all (renders nothing) when `SupabaseConfig` is not configured — there is
 * nothing to sync so the bar would be meaningless.
 */
@Composable
fun SyncStatusBar() {
    // Returning before any state is created keeps the bar, its polling loop and its sync click out
    // of composition entirely while sync is unconfigured.
    if (!SupabaseConfig.isConfigured()) return
    val context = LocalContext.current
    // Requires the application to be a SollelorApp; any other application class makes this cast
    // throw.
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()

    // Starting as online with nothing pending means nothing is drawn until the first poll says
    // otherwise.
    var online by remember { mutableStateOf(true) }
    var pending by remember { mutableStateOf(0) }
    var syncing by remember { mutableStateOf(false) }
    var tick by remember { mutableStateOf(0) }

    // Poll connectivity + pending-change count every 15 seconds (and restart whenever the user
    // triggers a manual sync via `tick`); the actual upload is the explicit tap below.
    LaunchedEffect(tick) {
        while (true) {
            // If the connectivity lookup throws, assume online rather than show a false offline
            // banner. No active network gives null capabilities, which counts as offline.
            online = runCatching {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            }.getOrDefault(true)
            // If the count fails, 0 is used, which hides the bar while online.
            pending = runCatching { app.syncRepository.pendingChanges() }.getOrDefault(0)
            delay(15_000)
        }
    }

    // The effect above is declared before this return, so polling keeps running while the bar is
    // hidden.
    if (online && pending == 0 && !syncing) return // nothing to show

    val bg = if (online) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.tertiaryContainer
    val fg = if (online) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onTertiaryContainer

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .clickable(enabled = online && !syncing) {
                // Set before launching so the clickable is disabled at once and a second tap can't
                // start another sync.
                syncing = true
                scope.launch {
                    // A failed sync is swallowed so the flag below is still cleared.
                    runCatching { app.syncRepository.syncAll() }
                    syncing = false
                    tick++ // re-poll immediately so the count updates without waiting a full interval
                }
            }
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (syncing) {
            CircularProgressIndicator(Modifier.size(14.dp), color = fg, strokeWidth = 2.dp)
        } else {
            Icon(
                if (online) Icons.Default.Sync else Icons.Default.CloudOff,
                contentDescription = null, modifier = Modifier.size(16.dp), tint = fg
            )
        }
        Spacer(Modifier.width(8.dp))
        Text(
            when {
                // Syncing is checked first so its label wins over the offline and pending texts.
                syncing -> "Syncing…"
                !online && pending > 0 -> "Offline — working on this phone · $pending change(s) waiting to sync"
                !online -> "Offline — you can keep working, changes save on this phone"
                else -> "$pending change(s) waiting to sync — tap to sync now"
            },
            color = fg,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
