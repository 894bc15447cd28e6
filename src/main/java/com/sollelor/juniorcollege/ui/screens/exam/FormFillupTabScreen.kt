/*
 * Shows the +2 Second Year students as a searchable list of cards, with a count of how many are
 * done. The composable builds a FormFillupTabViewModel from the application's repositories and
 * collects four of its StateFlows, so every new value recomposes the screen. Edits to the search
 * field go back through onQueryChange. The list the view model emits drives both the empty message
 * and the cards that studentItems adds.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.ui.components.AppScaffold

@Composable
fun FormFillupTabScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    // This cast requires the application class to be SollelorApp; any other application class throws
    // ClassCastException here.
    val app = LocalContext.current.applicationContext as SollelorApp
    // viewModel only calls this factory when the current ViewModelStoreOwner has no instance yet.
    // Later recompositions reuse the same view model, so the repositories are read once per owner.
    val vm: FormFillupTabViewModel = viewModel(factory = viewModelFactory {
        initializer { FormFillupTabViewModel(app.studentRepository, app.masterRepository) }
    })
    // Each collectAsState call here takes no initial value, which requires a StateFlow, so the
    // first frame shows the flow's current value.
    val students by vm.students.collectAsState()
    val queryState by vm.queryState.collectAsState()
    val doneCount by vm.doneCount.collectAsState()
    val totalCount by vm.totalCount.collectAsState()

    AppScaffold(navController, "Form Fill-Up", "form_fillup_tab", userName, onLogout) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize(),
            verticalArrangement = Arrangement.Top
        ) {
            // Progress banner + search bar pinned at top
            Column(modifier = Modifier.padding(16.dp)) {
                // The text uses the error colour while doneCount is below totalCount. For example,
                // 3 of 5 is shown in the error colour, while 5 of 5 (or a done count above the
                // total) uses outline.
                Text(
                    "$doneCount of $totalCount +2 Second Year students done",
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (doneCount < totalCount) MaterialTheme.colorScheme.error
                    else MaterialTheme.colorScheme.outline
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = queryState,
                    onValueChange = { vm.onQueryChange(it) },
                    readOnly = false,
                    label = { Text("Student Lookup") },
                    leadingIcon = { Icon(Icons.Default.Search, null) },
                    trailingIcon = {
                        if (queryState.isNotEmpty()) IconButton(onClick = { vm.onQueryChange("") }) {
                            Icon(Icons.Default.Clear, null)
                        }
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // The same message appears whether the view model has no students at all or the
            // current query matches none.
            if (students.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No +2 Second Year students found", style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    studentItems(students, vm)
                }
            }
        }
    }
}

/** One card per student, with the form fill-up switch ([StudentFormContent]). */
internal fun LazyListScope.studentItems(students: List<StudentEntity>, viewModel: FormFillupTabViewModel) {
    // Keying by id keeps each card's composition state attached to its student when the list is
    // reordered or filtered. Ids must be unique within the list, because LazyColumn rejects
    // duplicate keys.
    items(students, key = { it.id }) { student ->
        Card(Modifier.fillMaxWidth()) { StudentFormContent(student, viewModel) }
    }
}
