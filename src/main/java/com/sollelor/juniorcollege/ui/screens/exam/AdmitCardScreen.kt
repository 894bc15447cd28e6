package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown

/** Admit cards: pick an exam and a stream (and a class if wanted), then make the PDF. */
@Composable
fun AdmitCardScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: AdmitCardViewModel = viewModel(factory = viewModelFactory {
        initializer { AdmitCardViewModel(app.studentRepository, app.examModuleRepository, app.masterRepository) }
    })
    val exams by vm.exams.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val examId by vm.examId.collectAsState()
    val classId by vm.classId.collectAsState()
    val streamId by vm.streamId.collectAsState()
    val busy by vm.busy.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    AppScaffold(navController, "Admit Cards", "exam_admit_cards", userName, onLogout) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "One admit card per active student of the stream (or class + stream), with the subjects " +
                    "they take and the dates from the exam time table.",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall,
            )
            LabeledDropdown("Exam", exams.filter { !it.isDeleted }, examId, { it.id }, { it.name }, { vm.examId.value = it }, Modifier.fillMaxWidth())
            LabeledDropdown("Class (optional)", classes, classId, ClassIdOf, ClassNameOf, { vm.classId.value = it }, Modifier.fillMaxWidth())
            LabeledDropdown("Stream", streams, streamId, StreamIdOf, StreamNameOf, { vm.streamId.value = it }, Modifier.fillMaxWidth())
            Button(onClick = { vm.generate(context) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text(if (busy) "Working..." else "Make admit cards (PDF)")
            }
            SnackbarHost(snackbar)
        }
    }
}
