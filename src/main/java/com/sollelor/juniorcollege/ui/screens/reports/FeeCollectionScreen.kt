/*
 * Shows a fee collection report for a chosen date range and offers PDF, CSV and text-share exports
 * of it. The screen gets a FeeCollectionViewModel built from the application's fee repository and
 * collects its from, to, report and busy flows as Compose state. It calls load once on first
 * composition and again from the Show button. The date fields write straight into the view model's
 * from and to flows. Once a report exists, the top bar exports it through the view model's asText
 * and asCsv or shares a one-line summary.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.canUse
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.PdfExporter

/** Fee Collection report — totals + per-day collections for a selected range. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeeCollectionScreen(navController: NavController) {
    val context = LocalContext.current
    // The cast assumes the running Application is SollelorApp; any other Application class makes
    // it throw ClassCastException.
    val app = context.applicationContext as SollelorApp
    // The factory lambda runs only when no FeeCollectionViewModel exists yet for the current
    // owner, so recompositions reuse the same instance and its state.
    val vm: FeeCollectionViewModel = viewModel(factory = viewModelFactory {
        initializer { FeeCollectionViewModel(app.feeRepository) }
    })
    val from by vm.from.collectAsState()
    val to by vm.to.collectAsState()
    val report by vm.report.collectAsState()
    val busy by vm.busy.collectAsState()

    // Load on entry.
    LaunchedEffect(Unit) { vm.load() }

    // Opens the system save dialog for a CSV document; uri is null when the user cancels, and then
    // nothing is written. The CSV text is built when the file is chosen, so it reflects the report
    // loaded at that moment, and toByteArray encodes it as UTF-8.
    val csvSave = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) context.contentResolver.openOutputStream(uri)?.use { it.write(vm.asCsv().toByteArray()) }
    }

    // This check comes after the LaunchedEffect, so load runs either way; without "fees" access
    // only a top bar with the brand mark and back button is drawn, over an empty body.
    if (!canUse("fees")) { Scaffold(topBar = { TopAppBar(title = { SollelorBrandMark() }, navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } }, colors = sollelorTopBarColors()) }) { }; return }

    // The three actions appear only while report is non-null and read report again at click time.
    // The PDF name is the first seven characters of the report's from string followed by "_Fees".
    Scaffold(
        topBar = {
            TopAppBar(title = { SollelorBrandMark() },
                navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    if (report != null) IconButton(onClick = { PdfExporter.exportAndShare(context, report!!.from.take(7) + "_Fees", vm.asText()) }) { Icon(Icons.Filled.Print, "PDF") }
                    if (report != null) IconButton({ csvSave.launch("FeeCollection.csv") }) { Icon(Icons.Filled.Description, "CSV") }
                    if (report != null) IconButton({ ContactActions.shareText(context, "Fee collection: ${money(report!!.total)} from ${report!!.studentCount} students") }) { Icon(Icons.Filled.Share, "Share") }
                },
                colors = sollelorTopBarColors())
        }
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each edit only updates the flow; this screen calls load on entry and from Show,
                // not on a date change.
                DateField("From", from, { vm.from.value = it }, Modifier.weight(1f), false)
                DateField("To", to, { vm.to.value = it }, Modifier.weight(1f), false)
            }
            // Disabling the button while busy stops this screen from starting a second load before
            // the first finishes; the spinner replaces the label meanwhile.
            Button(onClick = { vm.load() }, enabled = !busy, modifier = Modifier.padding(horizontal = 16.dp)) {
                if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Show")
            }
            Spacer(Modifier.height(12.dp))
            HorizontalDivider()

            // Copying the delegated state into a local val lets Kotlin smart-cast it to non-null
            // inside the list, which a by-delegated property does not allow.
            val r = report
            if (r != null) {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    item {
                        // "%,.0f" groups thousands and rounds half up to whole rupees; for
                        // example, 1234567.6 becomes ₹1,234,568 under a locale that groups with
                        // commas.
                        Text("₹${"%,.0f".format(r.total)}", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                        Text("${r.studentCount} students · ${r.receiptCount} receipts · ${r.from} → ${r.to}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Spacer(Modifier.height(12.dp))
                        Text("DAY-WISE COLLECTIONS", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                    }
                    // Days are keyed by date, so each date may appear only once in r.byDay, because
                    // LazyColumn rejects duplicate keys. An empty list shows a message instead of
                    // rows.
                    if (r.byDay.isEmpty()) item { Text("No collections in this period.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    else items(r.byDay, key = { it.date }) { day ->
                        ListItem(overlineContent = { Text(day.date) }, headlineContent = {},
                            trailingContent = { Text("₹${"%,.0f".format(day.collected)}", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary) })
                        // The divider sits inside each day's item, so it scrolls with that row.
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * Uses the same format as the on-screen total, for the shared summary text; for example, 4500.0
 * gives ₹4,500 in a comma-grouping locale.
 */
fun money(v: Double) = "₹" + "%,.0f".format(v)
