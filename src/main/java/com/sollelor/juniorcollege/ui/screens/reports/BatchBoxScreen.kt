/*
 * Builds a screen where the user picks a class and, optionally, a stream, section and batch, then
 * shows one card per report part and a roll call that can be opened and closed. The class, stream,
 * section and batch lists come from the app's master repository as flows collected into Compose
 * state. The four chosen ids are plain remembered state. Whenever any of them changes, a
 * LaunchedEffect clears the cards, runs BatchBoxLoader on the IO dispatcher and stores the parts
 * and roll lines it returns. A card can be clicked only when its route passes the module check for
 * the current user.
 */
package com.sollelor.juniorcollege.ui.screens.reports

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
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.LocalIsAdmin
import com.sollelor.juniorcollege.ui.LocalModules
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.Modules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows everything about one class on a single screen, optionally narrowed by stream, section and batch. */
@Composable
fun BatchBoxScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // This assumes the application object is always a SollelorApp. Any other type throws a
    // ClassCastException.
    val app = LocalContext.current.applicationContext as SollelorApp
    val isAdmin = LocalIsAdmin.current
    val modules = LocalModules.current

    // Each list is empty until its flow first emits, so the dropdowns can briefly offer no
    // options.
    val classes by app.masterRepository.classes().collectAsState(emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(emptyList())
    val sections by app.masterRepository.sections().collectAsState(emptyList())
    val batches by app.masterRepository.batches().collectAsState(emptyList())

    // A null class means nothing is picked yet. For stream, section and batch, null means no
    // filter, shown as "All …".
    var classId by remember { mutableStateOf<Long?>(null) }
    var streamId by remember { mutableStateOf<Long?>(null) }
    var sectionId by remember { mutableStateOf<Long?>(null) }
    var batchId by remember { mutableStateOf<Long?>(null) }
    // Null covers two cases: no class is picked, or a load is running. The when block below tells
    // them apart by checking classId first.
    var parts by remember { mutableStateOf<List<BoxPart>?>(null) }
    var roll by remember { mutableStateOf(emptyList<String>()) }
    var showRoll by remember { mutableStateOf(false) }

    // Admins always get fee data. Other users get it only when "fees" is among their modules. The
    // flag is passed into the loader.
    val seeFees = isAdmin || "fees" in modules

    // A change to any of the four keys cancels the running effect and starts a new one. This stops
    // an earlier selection's result from overwriting a newer one.
    LaunchedEffect(classId, streamId, sectionId, batchId) {
        val cid = classId
        if (cid == null) { parts = null; return@LaunchedEffect }
        // Parts are reset before loading so the spinner shows instead of the previous selection's
        // cards.
        parts = null
        val (built, rollList) = withContext(Dispatchers.IO) {
            // The current filter ids are copied into new state holders when the load starts. The
            // loader is then called as a function and returns a pair of built parts and roll
            // lines.
            BatchBoxLoader(
                app = app,
                c = cid,
                seeFees = seeFees,
                batchIdState = mutableStateOf(batchId),
                sectionIdState = mutableStateOf(sectionId),
                streamIdState = mutableStateOf(streamId),
            )()
        }
        // Roll is set before parts, so the roll is already in place when the cards stop showing
        // the spinner.
        roll = rollList
        parts = built
    }

    // A part can only be opened when it has a route the current user may visit.
    fun allowed(
        isAdmin: Boolean,
        modules: Set<String>,
        route: String?,
    ): Boolean = route != null && Modules.allowedRoute(route, isAdmin, modules)

    AppScaffold(navController, "Batch in a Box", "batch_box", userName, onLogout) { p ->
        Column(
            Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        ) {
            Text(
                "Pick a class to see everything about it on one screen.",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LabeledDropdown("Class", classes, classId, { it.id }, { it.name }, { classId = it }, Modifier.weight(1f))
                // A null entry is added in front and stands for "All streams" with id -1. Choosing
                // it gives -1, takeIf rejects it, and streamId becomes null. This relies on real
                // ids never being negative.
                LabeledDropdown(
                    "Stream", listOf(null) + streams, streamId ?: -1L,
                    { it?.id ?: -1L }, { it?.name ?: "All streams" }, { streamId = it?.takeIf { id -> id >= 0 } },
                    Modifier.weight(1f),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // This uses the same -1 sentinel as Stream. Choosing "All sections" clears
                // sectionId to null.
                LabeledDropdown(
                    "Section", listOf(null) + sections, sectionId ?: -1L,
                    { it?.id ?: -1L }, { it?.name ?: "All sections" }, { sectionId = it?.takeIf { id -> id >= 0 } },
                    Modifier.weight(1f),
                )
                // This uses the same sentinel pattern. A null batchId loads without a batch
                // filter.
                LabeledDropdown(
                    "Batch", listOf(null) + batches, batchId ?: -1L,
                    { it?.id ?: -1L }, { it?.name ?: "All batches" }, { batchId = it?.takeIf { id -> id >= 0 } },
                    Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(12.dp))

            val current = parts
            // The order of the checks matters. If parts were tested first, a screen with no class
            // picked would spin forever instead of showing the prompt.
            when {
                classId == null -> EmptyState("Pick a class above.")
                current == null -> CircularProgressIndicator()
                else -> {
                    current.forEach { part ->
                        val open = allowed(isAdmin, modules, part.route)
                        // The card is clickable only when open. The route is checked for null
                        // again so that navigate receives a non-null String.
                        ElevatedCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .then(
                                    if (open && part.route != null)
                                        Modifier.clickable { navController.navigate(part.route) }
                                    else Modifier
                                ),
                            colors = CardDefaults.elevatedCardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
                            ),
                        ) {
                            Column(Modifier.padding(14.dp)) {
                                Text(part.title, style = MaterialTheme.typography.titleSmall)
                                // A part the user cannot open still shows its title, but its lines
                                // are hidden.
                                if (!open) {
                                    Text(
                                        "No access",
                                        color = MaterialTheme.colorScheme.outline,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                } else {
                                    part.lines.forEach { line ->
                                        Text(line, style = MaterialTheme.typography.bodyMedium)
                                    }
                                }
                            }
                        }
                    }

                    Spacer(Modifier.height(8.dp))
                    // Clicking only toggles visibility. The roll was already loaded together with
                    // the parts.
                    TextButton(onClick = { showRoll = !showRoll }) {
                        // An empty roll shows "—" in place of a count, so 0 students reads "(—
                        // students)" and 32 reads "(32 students)".
                        Text(
                            if (showRoll) "▾ Hide roll call"
                            else "▸ Roll call (${if (roll.isEmpty()) "—" else roll.size} students)"
                        )
                    }
                    if (showRoll) {
                        roll.forEach { line ->
                            Text(line, style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(vertical = 2.dp))
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
