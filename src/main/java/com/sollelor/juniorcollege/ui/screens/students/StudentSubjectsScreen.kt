/*
 * Shows a form for assigning a student's subjects: one MIL via radio buttons, a read-only list of
 * compulsory subjects and, for the SCIENCE stream only, electives via checkboxes. The screen
 * builds its view model from the application's three repositories and the student id. It renders
 * whatever that view model's state flow emits, and user taps go back through setMil,
 * toggleElective and save. When the state reports saved, the screen pops itself off the navigation
 * stack. If the student has no stream, only a prompt is shown.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudentSubjectsScreen(navController: NavController, studentId: Long) {
    // Throws ClassCastException if the application class is not SollelorApp.
    val app = LocalContext.current.applicationContext as SollelorApp
    // viewModel runs the factory only when the current ViewModelStoreOwner has no instance of this
    // class yet, so the studentId captured here is the one from first creation.
    val vm: StudentSubjectsViewModel = viewModel(
        factory = viewModelFactory {
            initializer { StudentSubjectsViewModel(app.studentRepository, app.masterRepository, app.examModuleRepository, studentId) }
        }
    )
    val state by vm.state.collectAsState()
    // The effect restarts only when saved changes, so a false-to-true change after save pops
    // exactly once. Leaving by the back arrow does not depend on this flag.
    LaunchedEffect(state.saved) { if (state.saved) navController.popBackStack() }

    // Only the exact string SCIENCE needs electives. Any other non-null stream hides the elective
    // section and drops the two-elective condition from canSave.
    val needElectives = state.stream == "SCIENCE"
    // Example: stream SCIENCE with an MIL chosen gives false for 1 or 3 electives and true for
    // exactly 2. A non-SCIENCE stream with an MIL chosen gives true whatever electiveIds holds.
    val canSave = state.milId != null && (!needElectives || state.electiveIds.size == 2)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Assign Subjects") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) } },
                colors = sollelorTopBarColors()
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
        ) {
            // With no stream, neither the pickers nor the save button are composed, so nothing can
            // be saved from here.
            if (state.stream == null) {
                Text("Set the student's Stream to Science or Commerce (Edit Student) before assigning subjects.", color = MaterialTheme.colorScheme.error)
            } else {
                // The subject count is fixed text, not computed from state.subjects.
                Text(state.stream + "  •  6 subjects", fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))

                Text("MIL (choose one)", style = MaterialTheme.typography.titleSmall)
                // The whole row and its radio button both call setMil, so tapping either selects
                // the subject. The selection shown is whichever subject id equals state.milId.
                state.subjects.filter { it.category == "MIL" }.forEach { s ->
                    Row(
                        Modifier.fillMaxWidth().selectable(selected = state.milId == s.id) { vm.setMil(s.id) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = state.milId == s.id, onClick = { vm.setMil(s.id) })
                        Spacer(Modifier.width(8.dp)); Text(s.name)
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text("Compulsory (always taken)", style = MaterialTheme.typography.titleSmall)
                state.subjects.filter { it.category == "COMPULSORY" }.forEach { s ->
                    Text("•  ${s.name}", modifier = Modifier.padding(vertical = 2.dp), style = MaterialTheme.typography.bodyMedium)
                }

                if (needElectives) {
                    Spacer(Modifier.height(12.dp))
                    Text("Electives (choose exactly two)", style = MaterialTheme.typography.titleSmall)
                    // The checkbox ignores the new checked value and calls toggleElective. The
                    // screen itself never caps the selection at two; only the enabled flag of the
                    // save button depends on the count.
                    state.subjects.filter { it.category == "ELECTIVE" }.forEach { s ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = s.id in state.electiveIds, onCheckedChange = { vm.toggleElective(s.id) })
                            Spacer(Modifier.width(8.dp)); Text(s.name)
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))
                // The click only calls save. Leaving the screen afterwards comes from the saved
                // flag observed above.
                Button(onClick = { vm.save() }, enabled = canSave, modifier = Modifier.fillMaxWidth()) { Text("Save Subjects") }
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
