/*
 * Shows a filtered list of students as a table, with CSV and PDF export. The composable gets a
 * view model built from the app's repositories and the filter, collects its rows, and draws a
 * header plus one TableRow per student. An optional sixth column, chosen by filter.extraCol, adds
 * the same label to the header and to both exports. genderMatches and casteMatches test a
 * student's gender or caste against a filter string, and TableRow lays cells out in fixed-width
 * columns.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.util.StudentStats

@Composable
fun ReportStudentTableScreen(
    navController: NavController,
    userName: String,
    title: String,
    filter: ReportTableFilter,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // The cast throws a ClassCastException unless the application class is SollelorApp, which
    // supplies both repositories.
    val app = context.applicationContext as SollelorApp
    // viewModel() returns the existing instance for this owner if there is one, so the initializer
    // and the filter it captures are used only when the view model is first created.
    val vm: ReportStudentTableViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                ReportStudentTableViewModel(app.studentRepository, filter, app.examModuleRepository)
            }
        }
    )
    val rows by vm.rows.collectAsState()
    // NONE maps to an empty label, which the header leaves out, but it is still passed to both
    // exports.
    val extraColLabel = when (filter.extraCol) {
        ReportTableExtraCol.GENDER -> "Gender"
        ReportTableExtraCol.CASTE -> "Caste"
        ReportTableExtraCol.HOSTEL_ROOM -> "Hostel Room"
        ReportTableExtraCol.NONE -> ""
    }

    // The callback gets a null uri when the user cancels the file picker, so CSV export runs only
    // once a destination has been chosen.
    val csv = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/csv")
    ) { uri ->
        if (uri != null) vm.exportCsv(uri, context, extraColLabel)
    }

    AppScaffold(
        navController,
        title,
        "report_student_table?title={title}&classId={classId}&batchId={batchId}&gender={gender}&caste={caste}&hostellerOnly={hostellerOnly}&extraCol={extraCol}&subjectId={subjectId}&streamId={streamId}",
        userName,
        onLogout
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) makes the count take the spare width, which pushes the two buttons to
                // the end of the row.
                Text(
                    "${rows.size} student(s)",
                    Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                    style = MaterialTheme.typography.bodyMedium
                )
                // The name is only a suggestion shown in the system file picker, and the user may
                // change it.
                OutlinedButton(onClick = { csv.launch("report_student_list.csv") }) {
                    Icon(Icons.Default.FileDownload, null)
                    Spacer(Modifier.width(4.dp))
                    Text("CSV")
                }
                // Unlike CSV, PDF export takes no picked location; the view model is given only
                // the context, title and label.
                Button(onClick = { vm.exportPdf(context, title, extraColLabel) }) {
                    Icon(Icons.Default.PictureAsPdf, null)
                    Spacer(Modifier.width(4.dp))
                    Text("PDF")
                }
            }

            val horizontalScroll = rememberScrollState()
            val hasExtra = filter.extraCol != ReportTableExtraCol.NONE

            // The outer column takes the remaining height and scrolls sideways, so the header and
            // body move together horizontally. Only the inner column scrolls vertically, which
            // keeps the header in view.
            Column(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .horizontalScroll(horizontalScroll)
                    .padding(horizontal = 16.dp)
            ) {
                // The five fixed headings plus the optional extra one line up with the six widths
                // in TableRow.
                TableRow(
                    listOf("Sl No", "Roll No", "Name", "Father Name", "Mobile No") +
                            if (hasExtra) listOf(extraColLabel) else emptyList(),
                    bold = true
                )
                HorizontalDivider()
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Sl No is the position plus one, so numbering starts at 1 and follows the
                    // order of rows.
                    rows.forEachIndexed { i, s ->
                        val extra = when (filter.extraCol) {
                            // Shows the enum constant's name unchanged.
                            ReportTableExtraCol.GENDER -> s.gender.name
                            // A blank caste or hostel room is shown as "-" so the cell is not
                            // empty.
                            ReportTableExtraCol.CASTE -> s.caste.ifBlank { "-" }
                            ReportTableExtraCol.HOSTEL_ROOM -> s.hostelRoom.ifBlank { "-" }
                            ReportTableExtraCol.NONE -> null
                        }
                        TableRow(
                            listOf(
                                (i + 1).toString(),
                                s.rollNo,
                                s.studentName,
                                s.fatherName,
                                s.mobileNo1
                            ) + (extra?.let { listOf(it) } ?: emptyList()),
                            bold = false
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * "OTHER" matches any gender that is neither MALE nor FEMALE, and any value outside the three
 * listed matches every student.
 */
fun genderMatches(g: Gender, want: String): Boolean = when (want) {
    "MALE" -> g == Gender.MALE
    "FEMALE" -> g == Gender.FEMALE
    "OTHER" -> g != Gender.MALE && g != Gender.FEMALE
    else -> true
}

/**
 * Only the student's caste is trimmed, and both branches compare ignoring case. For example, want
 * "obc" and caste " OBC " give "OBC", which matches. With "OTHER", the caste matches when it
 * equals none of StudentStats.CASTES.
 */
fun casteMatches(caste: String, want: String): Boolean {
    val c = caste.trim()
    return if (want == "OTHER") {
        StudentStats.CASTES.none { it.equals(c, ignoreCase = true) }
    } else {
        c.equals(want, ignoreCase = true)
    }
}

@Composable
fun TableRow(cells: List<String>, bold: Boolean) {
    Row(
        Modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The widths fit Sl No, Roll No, Name, Father Name, Mobile No and the extra column, and
        // any cell past the sixth falls back to 96dp.
        val colWidths = listOf(44.dp, 64.dp, 160.dp, 140.dp, 96.dp, 96.dp)
        cells.forEachIndexed { i, text ->
            val w = colWidths.getOrElse(i) { 96.dp }
            // The 4dp end padding sits inside the width, so a 160dp Name cell has 156dp for text,
            // and longer text is cut off after two lines.
            Text(
                text,
                modifier = Modifier
                    .width(w)
                    .padding(end = 4.dp),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                maxLines = 2
            )
        }
    }
}
