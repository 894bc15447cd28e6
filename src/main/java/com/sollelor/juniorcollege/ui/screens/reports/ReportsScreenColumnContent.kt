/*
 * Renders the student-report and statistics part of the reports screen inside the caller's column.
 * All state comes in from outside, and every change goes back through the view model. A summary
 * line, or the class, stream and column pickers once that line is tapped, decides what the export
 * buttons cover; the Done button collapses the pickers again through the shared showReportConfig
 * flag. Below that, each statistics table turns a tapped cell into navigation to a filtered
 * student table, through two private navigate overloads that map headings back to ids and to
 * gender and caste filters.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.ui.nav.Routes
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.StudentStats

@Composable
internal fun ColumnScope.ReportsScreenColumnContent(
    viewModel: ReportsViewModel, genderMatrix: StudentStats.Matrix, casteMatrix: StudentStats.Matrix,
    hostelMatrix: StudentStats.Matrix, classes: State<List<ClassEntity>>,
    selectedClassId: State<Long?>, streams: State<List<StreamEntity>>,
    selectedStreamId: State<Long?>, selectedColumns: State<Set<String>>,
    showReportConfig: MutableState<Boolean>, exportLauncher: ManagedActivityResultLauncher<String, *>,
    context: Context, students: State<List<*>>,
    allActive: State<List<*>>, navController: NavController,
    classNames: Map<Long, String>, batchNames: Map<Long, String>,
    subjectTables: State<List<ReportsViewModel.SubjectTable>>,
) {
                // ---- Student Reports: class + columns + export ---------------
                Text(
                    "Student Reports",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                // A selection matching no entry, including null, falls back to the "All classes"
                // label; the stream name below falls back to "Science + Commerce" the same way.
                val className = classes.value.firstOrNull { it.id == selectedClassId.value }?.name ?: "All classes"
                val streamName = streams.value.firstOrNull { it.id == selectedStreamId.value }?.name ?: "Science + Commerce"
                val classSummary = "$className · $streamName"
                // Recomputed only when the selected set changes; labels follow the order of
                // availableColumns, not the order in which they were picked, and an empty set
                // shows "No columns selected".
                val colSummary = remember(selectedColumns.value) {
                    val chosen = viewModel.availableColumns.filter { it.id in selectedColumns.value }
                    chosen.joinToString(", ") { it.label }.ifBlank { "No columns selected" }
                }
                // When collapsed, the summary also acts as the button that opens the pickers,
                // showing for example "All classes · Science + Commerce · No columns selected".
                if (!showReportConfig.value) {
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { showReportConfig.value = true },
                        shape = MaterialTheme.shapes.small,
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Text("$classSummary · $colSummary",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            color = MaterialTheme.colorScheme.outline)
                    }
                } else {
                    // A placeholder entry with id 0 stands for no filter: a null selection shows
                    // it, and picking it sends null to setClassFilter, so a real class with id 0
                    // would also be sent as null.
                    LabeledDropdown("Class (for the export below)", listOf(ClassEntity(0, "All classes")) + classes.value,
                        selectedClassId.value ?: 0L, { it.id }, { it.name }, { viewModel.setClassFilter(it?.takeIf { id -> id != 0L }) },
                        modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    // Uses the same id-0 placeholder convention as the class picker, here for
                    // setStreamFilter.
                    LabeledDropdown("Stream — Science / Commerce",
                        listOf(StreamEntity(0, "Science + Commerce", 0L)) + streams.value,
                        selectedStreamId.value ?: 0L, { it.id }, { it.name }, { viewModel.setStreamFilter(it?.takeIf { id -> id != 0L }) },
                        modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(12.dp))
                    Text("Columns to include", style = MaterialTheme.typography.labelLarge,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // Chips are laid out three per row, so seven columns give rows of 3, 3 and 1;
                    // each tap toggles one id in the view model, and the new selectedColumns value
                    // redraws both the chip and the summary.
                    viewModel.availableColumns.chunked(3).forEach { row ->
                        androidx.compose.foundation.layout.Row(Modifier.padding(vertical = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top) {
                            row.forEach { col ->
                                androidx.compose.material3.FilterChip(
                                    selected = col.id in selectedColumns.value,
                                    onClick = { viewModel.toggleColumn(col.id) },
                                    label = { Text(col.label) },
                                )
                            }
                        }
                    }
                    TextButton(
                        onClick = { showReportConfig.value = false },
                        modifier = Modifier.align(Alignment.End),
                    ) { Text("Done") }
                }
                Spacer(Modifier.height(8.dp))
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons stay disabled while no column is selected, so neither export
                    // runs with an empty column set.
                    val hasColumns = selectedColumns.value.isNotEmpty()
                    // Export goes through the caller's launcher with a CSV file name as its input,
                    // while Share calls the view model directly with the context.
                    OutlinedButton(
                        onClick = LaunchStudentsExport(exportLauncher),
                        modifier = Modifier.weight(1f),
                        enabled = hasColumns,
                    ) { Text("Export") }
                    Button(
                        onClick = ExportStudentsPdf(viewModel, context),
                        modifier = Modifier.weight(1f),
                        enabled = hasColumns,
                    ) { Text("Share") }
                }
                Spacer(Modifier.height(6.dp))
                // Each count is read straight from its state, so the line updates whenever the
                // filtered list, the active list or the column selection changes.
                val subtitle = "${students.value.size} in export  ·  ${allActive.value.size} active total  ·  ${selectedColumns.value.size} column(s) selected"
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)

                // ---- Statistics ---------------------------------------------
                Spacer(Modifier.height(16.dp))
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("Statistics", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    // Unlike the two buttons above, this one has no enabled condition, so it works
                    // even with no columns selected.
                    OutlinedButton(onClick = ExportStatsPdf(viewModel, context),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)) {
                        Text("Statistics")
                    }
                }
                Spacer(Modifier.height(8.dp))

                // The class-wise and caste tables resolve row headings against classNames; the
                // hostel table below uses batchNames with hostel = true, which moves the row id
                // from the class filter to the batch filter.
                StatsTable("Class-wise — Boys / Girls", genderMatrix) { r, c -> navController.navigate(r, c, classNames) }
                Spacer(Modifier.height(12.dp))
                StatsTable("Class-wise — by Caste", casteMatrix) { r, c -> navController.navigate(r, c, classNames) }
                Spacer(Modifier.height(12.dp))
                StatsTable("Hostel — Batch-wise Boys / Girls", hostelMatrix) { r, c -> navController.navigate(r, c, batchNames, hostel = true) }
                // Adds one table, with its own spacer, per entry of subjectTables, so an empty
                // list adds nothing after the hostel table.
                subjectTables.value.forEach { t ->
                    Spacer(Modifier.height(12.dp))
                    // This call resolves to the SubjectTable overload, where the column, not the
                    // row, names a class.
                    StatsTable("Subject-wise Class-wise — ${t.streamName}", t.matrix) { r, c -> navController.navigate(r, c, t, classNames) }
                }
}

/** The id whose name is [label] (a row or column heading of a statistics table), if any. */
private fun Map<Long, String>.idOf(label: String?): Long? = entries.firstOrNull { it.value == label }?.key

/**
 * Opens the students behind one cell of a class-wise (or, with [hostel], batch-wise hostel) table:
 * [row] is a class or batch name (null = the grand total row), [column] a gender or caste bucket
 * (null = the total column).
 */
private fun NavController.navigate(row: String?, column: String?, rowNames: Map<Long, String>, hostel: Boolean = false) {
    // Only the three gender headings set a gender; any other heading, including null for the total
    // column, leaves it null.
    val gender = when (column) { "Boys" -> "MALE"; "Girls" -> "FEMALE"; "Other" -> "OTHER"; else -> null }
    // Caste is set only for a column that is neither a gender nor the total: a heading listed in
    // StudentStats.CASTES is passed as is, and any other heading becomes "OTHER". For example,
    // "Girls" gives gender FEMALE and no caste, while a null column gives neither.
    val caste = when {
        gender != null || column == null -> null
        column in StudentStats.CASTES -> column
        else -> "OTHER"
    }
    // A reverse lookup by name, so two ids sharing a name resolve to the first entry, and the
    // grand total row (null) or an unknown name yields null, meaning no class or batch filter.
    val rowId = rowNames.idOf(row)
    // The title joins the non-null parts: row "X" with column "Girls" in a class table gives "X —
    // Girls", and a hostel grand-total cell gives "All batches — Hostellers". The extra column is
    // the hostel room for hostel tables, caste when a caste filter is set, and gender otherwise,
    // including for total columns.
    navigate(Routes.reportStudentTable(
        title = listOfNotNull(row ?: if (hostel) "All batches" else "All classes", column, if (hostel) "Hostellers" else null).joinToString(" — "),
        classId = if (hostel) null else rowId,
        batchId = if (hostel) rowId else null,
        gender = gender,
        caste = caste,
        hostellerOnly = hostel,
        extraCol = if (hostel) ReportTableExtraCol.HOSTEL_ROOM.name else if (caste != null) ReportTableExtraCol.CASTE.name else ReportTableExtraCol.GENDER.name,
    ))
}

/** Opens the students of one cell of a subject-wise table: [row] a subject, [column] a class. */
private fun NavController.navigate(row: String?, column: String?, table: ReportsViewModel.SubjectTable, classNames: Map<Long, String>) {
    // A null row is titled with the stream name. A column that is null or not a known class name
    // gives no class filter, and a row missing from subjectIdByName gives no subject filter, while
    // the table's streamId is always passed.
    navigate(Routes.reportStudentTable(
        title = listOfNotNull(row ?: table.streamName, column).joinToString(" — "),
        classId = classNames.idOf(column),
        subjectId = table.subjectIdByName[row],
        streamId = table.streamId,
    ))
}
