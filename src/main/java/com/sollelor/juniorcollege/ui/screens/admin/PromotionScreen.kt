/*
 * Runs the year-end rollover from two cards that share one confirm dialog. The dropdown choices
 * live in remembered local state, and the view model supplies the class, stream and batch lists,
 * the live count and both actions. A button only sets confirm to "promote" or "passed_out". The
 * dialog then calls the view model with the chosen ids, and the callback's message becomes result.
 * That result is shown under the cards and also triggers a recount.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown

/** Year-end rollover: move a class's active students up a class, or mark a final-year class passed out. */
@Composable
fun PromotionScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: PromotionViewModel = viewModel(
        factory = viewModelFactory {
            initializer { PromotionViewModel(app.studentRepository, app.masterRepository, app.auditRepository, userName) }
        }
    )
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val batches by vm.batches.collectAsState()
    // These selections are kept with remember, so they reset once the screen leaves composition.
    var fromClass by remember { mutableStateOf<Long?>(null) }
    var streamId by remember { mutableStateOf<Long?>(null) }
    var toClass by remember { mutableStateOf<Long?>(null) }
    var toBatch by remember { mutableStateOf<Long?>(null) }
    var outClass by remember { mutableStateOf<Long?>(null) }
    var outBatch by remember { mutableStateOf<Long?>(null) }
    // count is null until a source class is picked, and the "will move" line stays hidden while it
    // is null.
    var count by remember { mutableStateOf<Int?>(null) }
    // Holds which action the dialog is asking about. Null means no dialog is open.
    var confirm by remember { mutableStateOf<String?>(null) }
    var result by remember { mutableStateOf<String?>(null) }
    // Recounted whenever the source class or stream changes, and after each run.
    LaunchedEffect(fromClass, streamId, result) { count = fromClass?.let { vm.countActive(it, streamId) } }
    // Falls back to "?" when the id is null or not in the current class list, for example before
    // the classes have loaded.
    fun className(id: Long?) = classes.firstOrNull { it.id == id }?.name ?: "?"

    AppScaffold(navController, "Promote / Rollover", "promotion", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Promote to the next class", fontWeight = FontWeight.Bold)
                    LabeledDropdown("From class", classes, fromClass, { it.id }, { it.name }, { fromClass = it })
                    // Once a stream is picked, both the count and the promotion are limited to
                    // that stream. With none picked, every stream of the class is included.
                    LabeledDropdown("Stream (all when empty)", streams, streamId, { it.id }, { it.name }, { streamId = it })
                    LabeledDropdown("To class", classes, toClass, { it.id }, { it.name }, { toClass = it })
                    // Leaving the batch empty passes null, and the students then keep the batch
                    // they already have.
                    LabeledDropdown("New batch (optional)", batches, toBatch, { it.id }, { it.name }, { toBatch = it })
                    count?.let { Text("$it active student(s) will move", style = MaterialTheme.typography.bodySmall) }
                    Spacer(Modifier.height(6.dp))
                    // The button stays disabled until both classes are chosen and they differ, so
                    // a class can never be promoted into itself.
                    Button(
                        onClick = { confirm = "promote" },
                        enabled = fromClass != null && toClass != null && fromClass != toClass,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Promote") }
                }
            }
            Spacer(Modifier.height(12.dp))
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Mark passed out", fontWeight = FontWeight.Bold)
                    Text("For the final-year class after its board exams: its active students become Passed Out.",
                        style = MaterialTheme.typography.bodySmall)
                    LabeledDropdown("Class", classes, outClass, { it.id }, { it.name }, { outClass = it })
                    LabeledDropdown("Batch (all when empty)", batches, outBatch, { it.id }, { it.name }, { outBatch = it })
                    Spacer(Modifier.height(6.dp))
                    // Only the class is required. With no batch chosen, every active student of
                    // the class is marked.
                    OutlinedButton(onClick = { confirm = "passed_out" }, enabled = outClass != null,
                        modifier = Modifier.fillMaxWidth()) { Text("Mark passed out") }
                }
            }
            // The message stays until the next run replaces it.
            result?.let {
                Spacer(Modifier.height(12.dp))
                Text(it, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
            }
        }
    }

    // One dialog serves both actions: "promote" calls promote and any other value calls
    // markPassedOut. The !! calls depend on each button's enabled check having required its class
    // ids before confirm was set.
    confirm?.let { what ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text("Are you sure?") },
            text = {
                Text(if (what == "promote") "Move the active students of ${className(fromClass)} to ${className(toClass)}?"
                    else "Mark the active students of ${className(outClass)} as Passed Out?")
            },
            confirmButton = {
                TextButton(onClick = {
                    confirm = null
                    if (what == "promote") vm.promote(fromClass!!, streamId, toClass!!, toBatch) { result = it }
                    else vm.markPassedOut(outClass!!, outBatch) { result = it }
                }) { Text("Yes") }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("Cancel") } },
        )
    }
}
