package com.sollelor.juniorcollege.ui.screens.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.StatusColors
import kotlinx.coroutines.CancellationException

/** The administrator's morning report: everything that needs attention today, most urgent first, to act on or share. */
@Composable
fun StartMyDayScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    var report by remember { mutableStateOf<CommandCenter.Report?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var refresh by remember { mutableIntStateOf(0) }
    LaunchedEffect(refresh) {
        report = null
        error = null
        runCatching { CommandCenterReportBuilder(app).invoke() }
            .onSuccess { report = it }.onFailure { if (it is CancellationException) throw it; error = "Could not build the report: ${it.message}" }
    }

    AppScaffold(navController, "Start my day", "start_my_day", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            val r = report
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { r?.let { MorningReportPdfShare(scope, context, it).invoke() } }, enabled = r != null,
                    modifier = Modifier.weight(1f)) { Text("Share PDF") }
                OutlinedButton(onClick = { r?.let { MorningReportSheetShare(scope, context, it).invoke() } }, enabled = r != null,
                    modifier = Modifier.weight(1f)) { Text("Share sheet") }
                OutlinedButton(onClick = { refresh++ }, modifier = Modifier.weight(1f)) { Text("Refresh") }
            }
            Spacer(Modifier.height(12.dp))
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (r == null) {
                if (error == null) Text("Building the morning report…")
                return@Column
            }
            Text(r.college, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(r.date + (r.holiday?.let { " — $it" } ?: ""), color = MaterialTheme.colorScheme.outline)
            Spacer(Modifier.height(8.dp))
            if (r.items.isEmpty()) EmptyState("Nothing needs attention today")
            r.items.forEach { item ->
                Card(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        .then(if (item.route != null) Modifier.clickable { navController.navigate(item.route) } else Modifier)
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text("${item.level.label} · ${item.count} ${item.text}", fontWeight = FontWeight.SemiBold,
                            color = levelColor(item.level))
                        item.lines.take(12).forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                        if (item.lines.size > 12) Text("+${item.lines.size - 12} more", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
private fun levelColor(level: CommandCenter.Level): Color = when (level) {
    CommandCenter.Level.RED -> StatusColors.bad
    CommandCenter.Level.ORANGE -> StatusColors.warn
    CommandCenter.Level.YELLOW -> MaterialTheme.colorScheme.primary
    CommandCenter.Level.INFO -> MaterialTheme.colorScheme.onSurface
}
