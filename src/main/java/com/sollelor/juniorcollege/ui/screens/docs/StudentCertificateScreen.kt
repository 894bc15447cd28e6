package com.sollelor.juniorcollege.ui.screens.docs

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/** The certificates and letters [CertificateViewModel.generate] writes; any other type is a bonafide certificate. */
private val CERTIFICATE_TYPES = listOf(
    "Bonafide", "Character", "Conduct", "Study", "Fee Clearance", "College Leaving",
    "Fee Reminder", "Attendance Warning", "Parent Letter", "Admission Confirmation",
)

/** Issues a certificate or letter for one student as PDF, JPG or Word, with letterhead and photo options. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentCertificateScreen(navController: NavController, studentId: Long) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val vm: CertificateViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                CertificateViewModel(
                    app.studentRepository, app.masterRepository, app.feeRepository, app.syncRepository,
                    app.sessionManager, studentId, app.attendanceRepository,
                )
            }
        }
    )
    val name by vm.studentName.collectAsState()
    val busy by vm.busy.collectAsState()
    val message by vm.message.collectAsState()
    var type by remember { mutableStateOf(CERTIFICATE_TYPES.first()) }
    var purpose by remember { mutableStateOf("") }
    var letterhead by remember { mutableStateOf(true) }
    var withPhoto by remember { mutableStateOf(false) }
    var format by remember { mutableStateOf("PDF") }
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Certificate") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            LabeledDropdown(
                "Certificate / letter", CERTIFICATE_TYPES, CERTIFICATE_TYPES.indexOf(type).toLong(),
                { CERTIFICATE_TYPES.indexOf(it).toLong() }, { it },
                { id -> id?.let { type = CERTIFICATE_TYPES[it.toInt()] } }, Modifier.fillMaxWidth(),
            )
            OutlinedTextField(purpose, { purpose = it }, label = { Text("Purpose") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = letterhead, onCheckedChange = { letterhead = it }); Text("College letterhead")
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = withPhoto, onCheckedChange = { withPhoto = it }); Text("Student photo (certificates only)")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("PDF", "JPG", "Word").forEach { f -> FilterChip(selected = format == f, onClick = { format = f }, label = { Text(f) }) }
            }
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = { vm.generate(context, type, purpose, letterhead, format, withPhoto) },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) { if (busy) CircularProgressIndicator() else Text("Make $format") }
        }
    }
}
