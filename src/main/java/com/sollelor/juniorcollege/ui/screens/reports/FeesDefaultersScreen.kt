package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.nav.Routes
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions

/** Students with a fee balance, grouped by class and stream with subtotals; tap a student for the fees. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeesDefaultersScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: FeesDefaultersViewModel = viewModel(factory = viewModelFactory {
        initializer { FeesDefaultersViewModel(app.studentRepository, app.feeRepository, app.masterRepository) }
    })
    val groups by vm.groups.collectAsState()
    val total = groups.sumOf { it.subtotal }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Fees Defaulters") },
            navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            actions = {
                IconButton({
                    ContactActions.shareText(context, "Fees pending: ${money(total)}\n\n" + groups.joinToString("\n\n") { g ->
                        "${g.label} — ${money(g.subtotal)}\n" + g.rows.joinToString("\n") { "  ${it.rollNo}  ${it.name}  ${money(it.balance)}" }
                    })
                }, enabled = groups.isNotEmpty()) { Icon(Icons.Filled.Share, "Share") }
            },
            colors = sollelorTopBarColors(),
        )
    }) { p ->
        Column(Modifier.padding(p).fillMaxSize()) {
            if (groups.isEmpty()) EmptyState("No student has a fee balance.")
            else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    Text("${money(total)} pending from ${groups.sumOf { it.rows.size }} student(s)",
                        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                items(groups, key = { it.label }) { g ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Row {
                                Text(g.label, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                Text(money(g.subtotal), fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.error)
                            }
                            g.rows.forEach { r ->
                                HorizontalDivider(Modifier.padding(vertical = 4.dp))
                                Row(Modifier.fillMaxWidth().clickable { navController.navigate(Routes.studentFees(r.studentId)) },
                                    verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text("${r.rollNo}  ${r.name}")
                                        Text(money(r.balance), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                                    }
                                    TextButton({
                                        val msg = "Dear Parent, a fee balance of ${money(r.balance)} is pending for ${r.name} " +
                                            "(Roll ${r.rollNo}). Kindly pay it at the college office at the earliest. Thank you."
                                        if (!ContactActions.openWhatsApp(context, r.phone, msg) && !ContactActions.sendSms(context, r.phone, msg))
                                            toast(context, "No valid contact number")
                                    }) { Text("Remind") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
