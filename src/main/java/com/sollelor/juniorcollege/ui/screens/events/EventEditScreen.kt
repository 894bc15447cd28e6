package com.sollelor.juniorcollege.ui.screens.events

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors
import java.time.LocalDate

/** Add an activity: title, date, description and photos. */
@Composable
fun EventAddScreen(navController: NavController, userName: String) =
    EventForm(navController, null, userName)

/** Edit an activity's title, date and description, and add photos to it. */
@Composable
fun EventEditScreen(navController: NavController, eventId: Long, userName: String) =
    EventForm(navController, eventId, userName)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EventForm(navController: NavController, eventId: Long?, userName: String) {
    val app = LocalContext.current.applicationContext as SollelorApp
    val vm: EventEditViewModel = viewModel(factory = viewModelFactory {
        initializer { EventEditViewModel(app.eventRepository, eventId) }
    })
    val existing by vm.existing.collectAsState()
    val done by vm.done.collectAsState()
    var title by remember { mutableStateOf("") }
    var date by remember { mutableStateOf(LocalDate.now().toString()) }
    var description by remember { mutableStateOf("") }
    var photos by remember { mutableStateOf<List<Uri>>(emptyList()) }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { photos = photos + it }

    // The edited event loads after the first frame; its texts fill the fields once.
    LaunchedEffect(existing) {
        existing?.let { title = it.title; date = it.eventDate; description = it.description }
    }
    LaunchedEffect(done) { if (done) navController.popBackStack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (vm.isEdit) "Edit activity" else "New activity") },
                navigationIcon = { BackButtonContent(navController).invoke() },
                colors = sollelorTopBarColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(title, { title = it }, label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            DateField("Date", date, { date = it }, Modifier.fillMaxWidth())
            OutlinedTextField(description, { description = it }, label = { Text("Description") }, minLines = 3, modifier = Modifier.fillMaxWidth())
            OutlinedButton(onClick = PickImageAction(picker), modifier = Modifier.fillMaxWidth()) { Text("Add photos") }
            if (photos.isNotEmpty()) {
                Text("${photos.size} photo(s) will be added", style = MaterialTheme.typography.bodySmall)
            }
            Button(
                onClick = { vm.save(title, date, description, userName, photos) },
                enabled = title.isNotBlank(), modifier = Modifier.fillMaxWidth(),
            ) { Text("Save") }
        }
    }
}
