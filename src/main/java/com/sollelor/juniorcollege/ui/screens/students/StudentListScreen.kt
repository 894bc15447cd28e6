/*
 * Shows the roster with a status chip row, three dropdown filters, a count and a clickable list of
 * students. The status starts from the route's filter argument, and filters start from a default
 * StudentListFilters(). Together they key the query from filterForList, so any change to either
 * builds a new query flow. Class and stream ids on each row are turned into names through maps
 * built from the master lookups. A row tap opens that student's profile, and the floating button
 * goes to the add screen.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.local.entity.displayName
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.nav.Routes

/**
 * The roster. [filter] is a status name in any case ("active", "passed_out"); "all", or a name
 * that is no status, lists every status. Class, stream and batch narrow it; a tap opens a profile.
 */
@Composable
fun StudentListScreen(navController: NavController, userName: String, onLogout: () -> Unit, filter: String = "active") {
    val app = LocalContext.current.applicationContext as SollelorApp
    // Keyed on filter, so a chip tap changes status until a new filter argument arrives, which
    // re-derives it. No match gives null.
    var status by remember(filter) { mutableStateOf(StudentStatus.entries.firstOrNull { it.name.equals(filter, ignoreCase = true) }) }
    // Not keyed on filter, so the class, stream and batch choices survive status changes.
    var filters by remember { mutableStateOf(StudentListFilters()) }
    // A new flow is built whenever status or filters change. The status goes by enum name, and
    // null means no status limit.
    val students by remember(status, filters) { app.studentRepository.filterForList(status?.name, filters) }
        .collectAsState(initial = emptyList())
    val m = rememberMasterLookups(app)
    // Rebuilt each composition; an id missing from the master lists gives no name.
    val classNames = m.classes.associate { it.id to it.name }
    val streamNames = m.streams.associate { it.id to it.name }

    AppScaffold(
        navController, "Students", "student_list", userName, onLogout,
        floatingActionButton = {
            FloatingActionButton(onClick = { navController.navigate("student_add") }) { Icon(Icons.Default.Add, contentDescription = "Add student") }
        },
    ) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // "All" is selected exactly when status is null.
                    FilterChip(selected = status == null, onClick = { status = null }, label = { Text("All") })
                    StudentStatus.entries.forEach { st ->
                        FilterChip(selected = status == st, onClick = { status = st }, label = { Text(st.displayName()) })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each dropdown copies filters and changes only its own field, so the other
                    // two choices are kept.
                    LabeledDropdown("Class", m.classes, filters.classId, { it.id }, { it.name }, { filters = filters.copy(classId = it) }, Modifier.weight(1f))
                    LabeledDropdown("Stream", m.streams, filters.streamId, { it.id }, { it.name }, { filters = filters.copy(streamId = it) }, Modifier.weight(1f))
                    LabeledDropdown("Batch", m.batches, filters.batchId, { it.id }, { it.name }, { filters = filters.copy(batchId = it) }, Modifier.weight(1f))
                }
                Row {
                    // Counts the filtered list, not the whole roster.
                    Text(
                        "${students.size} student(s)",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.outline,
                        modifier = Modifier.weight(1f).padding(top = 14.dp),
                    )
                    // Shown only while the filters differ from a fresh default, and a tap puts
                    // them back to it.
                    if (filters != StudentListFilters()) TextButton(onClick = { filters = StudentListFilters() }) { Text("Clear filters") }
                }
            }
            if (students.isEmpty()) item { EmptyState("No students here.") }
            // Rows are keyed by student id, so a row keeps its identity as the list changes.
            items(students, key = { it.id }) { s ->
                Column(Modifier.fillMaxWidth().clickable { navController.navigate(Routes.studentProfile(s.id)) }.padding(vertical = 8.dp)) {
                    // A non-blank roll number is prefixed, as in "12. " before the name; a blank
                    // one adds nothing.
                    Text((if (s.rollNo.isNotBlank()) "${s.rollNo}. " else "") + s.studentName, fontWeight = FontWeight.Medium)
                    // Nulls are dropped before joining, so a missing admission number, unknown
                    // class or stream, or an ACTIVE status leaves no gap. An example is "Adm 1043
                    // · XI · Science".
                    val sub = listOfNotNull(
                        s.admissionNo.takeIf { it.isNotBlank() }?.let { "Adm $it" },
                        s.classId?.let { classNames[it] }, s.streamId?.let { streamNames[it] },
                        s.status.takeIf { it != StudentStatus.ACTIVE }?.displayName(),
                    ).joinToString(" · ")
                    // When every part is missing, the joined string is empty and no second line is
                    // drawn.
                    if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                }
                HorizontalDivider()
            }
        }
    }
}
