package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Arrangement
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
import com.sollelor.juniorcollege.ui.navigation.Routes

@Composable
fun DuplicateStudentsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // Throws ClassCastException unless the application class is SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The factory runs only when no DuplicateStudentsViewModel is already stored for this screen,
    // so the repository is bound once and the same instance survives recomposition.
    val viewModel: DuplicateStudentsViewModel = viewModel(
        factory = viewModelFactory { initializer { DuplicateStudentsViewModel(app.studentRepository) } }
    )
    // Any new list emitted by groups recomposes the whole screen, including the count header.
    val groups by viewModel.groups.collectAsState()

    AppScaffold(navController, "Duplicate Finder", "duplicate_students", userName, onLogout) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.padding(16.dp)) {
                // An empty list gets the neutral outline colour. Any group at all switches the
                // header to the error colour.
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
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // LazyColumn keys must be unique across items. Two groups with the same student
                // ids in the same order would throw at runtime.
                groups.forEachIndexed { idx, group ->
                    // Each group is keyed by the ids of the students it contains.
                    item(key = group.students.joinToString { it.id.toString() }) {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                // The group number comes from list position, not from the key, so
                                // a group's number can change when an earlier group disappears.
                                Text(
                                    text = if (group.parentMobile.isNotBlank())
                                        "Group ${idx + 1} • parent ${group.parentMobile}"
                                    else "Group ${idx + 1} • parent mobile not given",
                                    color = MaterialTheme.colorScheme.onErrorContainer,
                                    style = MaterialTheme.typography.labelMedium
                                )
                                group.students.forEachIndexed { i, s ->
                                    if (i > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clickable { navController.navigate(Routes.studentProfile(s.id)) }
                                    ) {
                                        Text(s.studentName, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onErrorContainer)
                                        Text(
                                            "Roll ${s.rollNumber} • Class ${s.standard}-${s.gender}",
                                            color = MaterialTheme.colorScheme.onErrorContainer,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
