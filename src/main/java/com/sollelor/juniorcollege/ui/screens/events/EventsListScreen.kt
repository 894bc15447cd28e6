/*
 * Shows the list of student activities inside the shared app scaffold, reading events through a
 * view model built over the application's event repository. The view model's rows are collected as
 * Compose state, so each new emission recomposes the screen with the latest list. An empty list
 * shows a centred hint. Otherwise each row becomes a clickable card that opens that event's detail
 * route. The floating button navigates to the add screen.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import com.sollelor.juniorcollege.ui.components.AppScaffold

@Composable
fun EventsListScreen(
    navController: NavController,
    userName: String,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application class is SollelorApp, which is where
    // the shared event repository comes from.
    val app = context.applicationContext as SollelorApp
    // The factory's initializer runs only when no view model exists yet for the current store
    // owner, so the repository is handed over once and later recompositions reuse the same
    // instance.
    val vm: EventsListViewModel = viewModel(factory = viewModelFactory {
        initializer { EventsListViewModel(app.eventRepository) }
    })
    // The no-argument collectAsState requires a StateFlow, so the first frame already has the
    // flow's current rows and never waits for an emission.
    val rows by vm.rows.collectAsState()

    AppScaffold(
        navController = navController,
        title = "Student Activities",
        currentRoute = "events",
        userName = userName,
        onLogout = onLogout,
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("event_add") }) {
                Icon(Icons.Default.Add, "Add activity")
            }
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // An empty list shows the hint instead of an empty LazyColumn, which would otherwise
            // leave a blank screen.
            if (rows.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "No activities yet — tap + to add one (Teacher's Day, Seminar, Sports Day…).",
                        modifier = Modifier.padding(32.dp),
                        color = MaterialTheme.colorScheme.outline
                    )
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Keying by event id keeps each card tied to its event when rows are inserted,
                    // removed or reordered; Compose rejects duplicate keys, so every event id in
                    // rows must be unique.
                    items(rows, key = { it.event.id }) { row ->
                        val ev = row.event
                        // Tapping a card builds the route from the event id, so an event with id 7
                        // opens "event_detail/7".
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { navController.navigate("event_detail/${ev.id}") },
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                        ) {
                            // Title, date, description and photo count.
                            EventRowContent(row)
                        }
                    }
                    // Adds 72 dp of blank scroll space after the last card so it can scroll clear
                    // of the floating add button.
                    item { Spacer(Modifier.height(72.dp)) }
                }
            }
        }
    }
}
