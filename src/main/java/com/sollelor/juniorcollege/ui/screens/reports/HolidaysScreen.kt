package com.sollelor.juniorcollege.ui.screens.reports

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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import com.sollelor.juniorcollege.util.FlexibleDate

/** Holiday calendar: declare a date range a holiday with a note, or remove a day. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HolidaysScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: HolidaysViewModel = viewModel(factory = viewModelFactory {
        initializer { HolidaysViewModel(app.holidayRepository) }
    })
    val holidays by vm.holidays.collectAsState()
    var from by remember { mutableStateOf("") }
    var to by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Holidays") },
            navigationIcon = { IconButton({ navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
            colors = sollelorTopBarColors(),
        )
    }) { p ->
        Column(Modifier.padding(p).fillMaxSize()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DateField("From", from, { from = it }, Modifier.weight(1f))
                    // A blank "to" makes a single-day holiday.
                    DateField("To", to, { to = it }, Modifier.weight(1f))
                }
                OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("Note (e.g. Durga Puja)") }, singleLine = true)
                Button({
                    vm.addRange(from, to.ifBlank { from }, note) { n ->
                        toast(context, if (n == 0) "Pick a valid date" else "$n day(s) marked as holiday")
                        if (n > 0) { from = ""; to = ""; note = "" }
                    }
                }, enabled = from.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("Add holiday") }
            }
            HorizontalDivider()
            if (holidays.isEmpty()) EmptyState("No holidays added yet.")
            LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
                items(holidays, key = { it.date }) { h ->
                    ListItem(
                        headlineContent = { Text(FlexibleDate.toDisplay(h.date)) },
                        supportingContent = { if (h.note.isNotBlank()) Text(h.note) },
                        trailingContent = { IconButton({ vm.remove(h.date) }) { Icon(Icons.Filled.Delete, "Remove") } },
                    )
                }
            }
        }
    }
}
