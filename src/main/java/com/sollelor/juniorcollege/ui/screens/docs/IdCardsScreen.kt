package com.sollelor.juniorcollege.ui.screens.docs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/** ID cards of a class's active students (one stream, or all) as one PDF, opened for sharing. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IdCardsScreen(navController: NavController) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: IdCardViewModel = viewModel(
        factory = viewModelFactory { initializer { IdCardViewModel(app.studentRepository, app.masterRepository) } }
    )
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val classId by vm.classId.collectAsState()
    val streamId by vm.streamId.collectAsState()
    val busy by vm.busy.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Student ID Cards") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "Cards for the active students of a class, in roll order. Leave the stream empty for all streams.",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline,
            )
            LabeledDropdown("Class", classes, classId, { it.id }, { it.name }, { vm.classId.value = it }, Modifier.fillMaxWidth())
            LabeledDropdown("Stream", streams, streamId, { it.id }, { it.name }, { vm.streamId.value = it }, Modifier.fillMaxWidth())
            if (streamId != null) TextButton(onClick = { vm.streamId.value = null }) { Text("All streams") }
            Button(onClick = { vm.generate(context) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                if (busy) CircularProgressIndicator() else Text("Make ID cards")
            }
        }
    }
}
