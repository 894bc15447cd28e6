/*
 * Shows a report of active students with missing or conflicting details, with class and stream
 * filters, expandable groups and two share actions. A DataQualityViewModel built from the app's
 * repositories exposes flows for the result, the class and stream lists, and the selected class
 * and stream ids, and the screen collects all of them. The dropdowns write their selections
 * straight back into the view model's classId and streamId. A null result means loading, so a
 * spinner shows; once loaded, a count line and one collapsible card per group appear. The top bar
 * can export an Excel sheet or share the groups as plain text.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.ContactActions

/**
 * Top-level screen composable; its only navigation is popping the back stack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DataQualityScreen(navController: NavController) {
    val context = LocalContext.current
    // Assumes the application object is a SollelorApp; any other Application class would throw
    // ClassCastException here.
    val app = context.applicationContext as SollelorApp
    // The factory's initializer runs only when viewModel() has no cached instance for this owner,
    // so the same view model and its state survive recomposition.
    val vm: DataQualityViewModel = viewModel(factory = viewModelFactory {
        initializer { DataQualityViewModel(app.studentRepository, app.masterRepository, app.examModuleRepository) }
    })
    val state by vm.result.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val classId by vm.classId.collectAsState()
    val streamId by vm.streamId.collectAsState()
    // Copies the delegated state into a plain local so it can be smart-cast after the null check;
    // the count line below reads result.students directly.
    val result = state
    val groups = result?.groups.orEmpty()
    // Ids matching no loaded class or stream give null names, which listOfNotNull drops. For
    // example, "XI" and "Science" give "XI Science", and neither gives "All students".
    val className = classes.find { it.id == classId }?.name
    val streamName = streams.find { it.id == streamId }?.name
    val scopeLabel = listOfNotNull(className, streamName).joinToString(" ").ifBlank { "All students" }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Data Quality") },
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, "Back") } },
            actions = {
                IconButton(onClick = { vm.shareExcel(context, scopeLabel) },
                    enabled = result?.students?.isNotEmpty() == true) {
                    Icon(Icons.Default.TableChart, "Export Excel")
                }
                IconButton(onClick = {
                    val text = if (groups.isEmpty()) "All active student records look complete."
                    else groups.joinToString("\n\n") { g -> "${g.title}\n" + g.entries.joinToString("\n") { "  • $it" } }
                    ContactActions.shareText(context, "Missing details — $scopeLabel\n\n$text")
                }, enabled = groups.isNotEmpty()) { Icon(Icons.Default.Share, "Share") }
            }, colors = sollelorTopBarColors()
        )
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("Active students with missing or conflicting details — photo, contact, DOB, parents, address, caste, PEN, APAAR, session, subjects and MIL. Fix them from each student's profile, or re-import a corrected CSV. The table icon gives an Excel list with one row per student.",
                color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Puts a synthetic id-0 "All classes" entry ahead of the loaded classes, and a
                // null selection is stored as 0L, so the id is never null.
                LabeledDropdown("Class", listOf(ClassEntity(0, "All classes")) + classes, classId,
                    { it.id }, { it.name }, { vm.classId.value = it ?: 0L }, Modifier.weight(1f))
                // Same pattern for streams, with an id-0 "All streams" entry whose last
                // constructor argument is also 0.
                LabeledDropdown("Stream", listOf(StreamEntity(0, "All streams", 0)) + streams, streamId,
                    { it.id }, { it.name }, { vm.streamId.value = it ?: 0L }, Modifier.weight(1f))
            }
            Spacer(Modifier.height(12.dp))
            // Null means the view model has not produced a result yet, so only the spinner shows
            // beneath the filters.
            if (result == null) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                // Compares the students with problems to the total checked, so a count of 3 out of
                // 40 checked reads "3 of 40 students have something missing".
                Text("${result.students.size} of ${result.checked} students have something missing",
                    fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
            }
            // The all-clear card needs a loaded result so it never flashes while loading.
            if (result != null && groups.isEmpty()) {
                Card(Modifier.fillMaxWidth()) { Text("No missing or conflicting student details found in this scope ✔️",
                    Modifier.padding(14.dp)) }
            }
            groups.forEach { g ->
                var open by remember(g.title) { mutableStateOf(false) }
                Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(g.title, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            IconButton(onClick = { open = !open }) {
                                Icon(if (open) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null)
                            }
                        }
                        if (open) {
                            Spacer(Modifier.height(4.dp))
                            // Entries render only while the card is expanded, one bullet line
                            // each.
                            g.entries.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(vertical = 1.dp)) }
                        }
                    }
                }
            }
            // Bottom padding keeps the last card clear of the screen edge when scrolled.
            Spacer(Modifier.height(24.dp))
        }
    }
}
