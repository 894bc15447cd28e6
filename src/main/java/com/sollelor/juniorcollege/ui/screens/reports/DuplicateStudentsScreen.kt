/*
 * Shows a report of possible duplicate student groups. It builds a DuplicateStudentsViewModel from
 * the application's student repository, collects its groups as Compose state, and shows a count
 * and instructions above a lazy list. The list items come from DuplicateStudentsLazyListContent,
 * which receives the same state and the NavController.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.ui.components.AppScaffold

@Composable
fun DuplicateStudentsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Throws ClassCastException unless the application class is SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The factory runs only when the current ViewModelStoreOwner has no DuplicateStudentsViewModel
    // yet, so the repository is read once per owner, not on every recomposition.
    val viewModel: DuplicateStudentsViewModel = viewModel(
        factory = viewModelFactory { initializer { DuplicateStudentsViewModel(app.studentRepository) } }
    )
    // collectAsState is called without an initial value, so groups must be a StateFlow. The State
    // object is kept so it can be handed to the list content unread.
    val groupsState = viewModel.groups.collectAsState()
    val groups by groupsState

    AppScaffold(navController, "Duplicate Finder", "duplicate_students", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // The text and color come from the group count: an empty list shows the
                // outline-colored "No likely duplicates found." Three groups show "3 possible
                // duplicate group(s)" in the error color.
                Text(
                    text = if (groups.isEmpty()) "No likely duplicates found."
                    else "${groups.size} possible duplicate group(s)",
                    color = if (groups.isEmpty()) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = "Tap a student to open the profile. If it really is a double entry, delete the extra one there (it goes to the Recycle Bin).",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The header is measured first, so fillMaxSize here fills only the height left below
            // it.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = DuplicateStudentsLazyListContent(groupsState, navController),
            )
        }
    }
}
