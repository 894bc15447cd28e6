/*
 * Builds the board-results screen: it collects classes, streams, all students and all board
 * results as Compose state, then on each recomposition works out the exam-year cohort, result
 * rows, pass analysis, toppers and subject statistics. The cohort feeds both the summary cards and
 * the per-student entry list. Tapping Enter or Edit sets `editing`, which shows BoardResultDialog;
 * its save callback writes a BoardResultEntity through the repository in a coroutine and clears
 * `editing`. subjectsOf turns a stored per-subject marks JSON object into a map of numeric marks.
 */
package com.sollelor.juniorcollege.ui.screens.insights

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
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.BoardResultEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.Insights
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Calendar

/**
 * Board Results: records each student's board result for a year and shows the
 * results analysis -- pass %, divisions, toppers -- and a subject-wise strength
 * built from the per-subject marks stored with each result.
 */
@Composable
fun BoardResultsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    // The repositories are reached through the application object, so this cast requires the app
    // to run as SollelorApp.
    val app = ctx.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()

    // Each flow starts as an empty list, so the first frames show zero counts and an empty cohort
    // until the repositories emit.
    val classes by app.masterRepository.classes().collectAsState(initial = emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(initial = emptyList())
    val allStudents by app.studentRepository.filterForList(null, null).collectAsState(initial = emptyList())
    val results by app.boardResultRepository.observeAll().collectAsState(initial = emptyList())

    // The year is kept as the raw text-field string and compared to examYear by string equality,
    // so any extra character in the field matches no result.
    var year by remember { mutableStateOf(Calendar.getInstance().get(Calendar.YEAR).toString()) }
    var classId by remember { mutableStateOf<Long?>(null) }
    var editing by remember { mutableStateOf<StudentEntity?>(null) }
    var busy by remember { mutableStateOf(false) }

    // Runs whenever the class list changes, but it only fills classId while it is still null, so a
    // class the user picked is kept. It prefers the first class whose name contains "second"
    // (ignoring case), then falls back to the last class; an empty list leaves it null.
    LaunchedEffect(classes) {
        if (classId == null) classId = classes.firstOrNull { it.name.contains("second", true) }?.id ?: classes.lastOrNull()?.id
    }

    val streamById = streams.associate { it.id to it.name }
    // associateBy keeps the last result for each studentId, so a student with results for several
    // years is matched only against that one record.
    val resultByStudent = results.associateBy { it.studentId }

    // Final-year students for the selected year: the selected class's active or
    // passed-out students plus anyone with a result already recorded for this year.
    val cohort = allStudents.filter { s ->
        val r = resultByStudent[s.id]
        (r != null && r.examYear == year) || (s.classId == classId && (s.status == StudentStatus.ACTIVE || s.status == StudentStatus.PASSED_OUT))
    }.sortedWith(compareBy({ it.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.rollNo }, { it.studentName }))

    // Rows for students with a recorded result for the selected year.
    val rows = cohort.mapNotNull { s ->
        val r = resultByStudent[s.id]?.takeIf { it.examYear == year && it.result.isNotBlank() } ?: return@mapNotNull null
        // The stream name is blank when the student has no streamId or the id is missing from the
        // streams list.
        Insights.BoardRow(s.id, s.studentName, s.streamId?.let { streamById[it] }.orEmpty(),
            Insights.boardPercent(r.totalMarks, r.maxMarks), r.result)
    }
    // Analysis and toppers use only rows, which leave out cohort students whose result for this
    // year is missing or has a blank result code.
    val analysis = Insights.boardAnalysis(rows)
    val toppers = Insights.toppers(rows, 10)

    // Subject strength from the per-subject marks stored with each result.
    val marksLists = cohort.mapNotNull { s ->
        val r = resultByStudent[s.id]?.takeIf { it.examYear == year } ?: return@mapNotNull null
        // Unlike rows, subject marks are taken from any result for the year, even one with a blank
        // result code; a null subjectsJson adds nothing.
        r.subjectsJson?.let { subjectsOf(it) }
    }
    val subjectStats = Insights.subjectStats(marksLists)

    // Pre-fills the dialog's "Out of" field with the max marks of the most recently updated result
    // that has a positive max, or 600.0 when there is none.
    val lastMax = results.filter { it.maxMarks > 0 }.maxByOrNull { it.updatedAt }?.maxMarks ?: 600.0

    AppScaffold(navController, "Board Results", "board_results", userName, onLogout) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { InsightsNav(navController, "board_results") }
            item { Text("Board results -- class 12", style = MaterialTheme.typography.titleLarge) }
            item {
                Text("Re-enter a result to correct it.",
                    style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // Year + class of the second-year cohort to enter marks for.
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(year, { year = it }, label = { Text("Exam year") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f))
                    // Changing the class only changes the active/passed-out part of the cohort;
                    // students with a result for the typed year stay listed whatever their class.
                    LabeledDropdown("Second-year class", classes, classId, ClassEntityId, ClassEntityName,
                        { classId = it }, modifier = Modifier.weight(1.3f))
                }
            }

            // Summary of the recorded board.
            item {
                InsightsCard("Result") {
                    Text("Students: ${analysis.appeared}")
                    // Fail is derived as appeared minus passed rather than counted separately.
                    Text("Pass: ${analysis.passed}   Fail: ${analysis.appeared - analysis.passed}   Pass %: ${Insights.fmtNum(analysis.passPct)}")
                    analysis.byStream.forEach { st -> Text("${st.stream}: ${st.passed}/${st.appeared} passed (${Insights.fmtNum(st.passPct)}%)   Avg %: ${Insights.fmtNum(st.avgPct)}") }
                    analysis.bands.forEach { (band, n) -> Text("$band: $n", style = MaterialTheme.typography.bodySmall) }
                }
            }

            // The toppers card is added only when at least one row exists.
            if (toppers.isNotEmpty()) item {
                InsightsCard("Toppers") {
                    toppers.forEach { (rank, r) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("$rank. ${r.name} -- ${Insights.fmtNum(r.percent)}% (${r.result})",
                                style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            // Left out when no cohort result for the year has parseable subject marks.
            if (subjectStats.isNotEmpty()) item {
                InsightsCard("Subject strength (from subject marks)") {
                    subjectStats.forEach { s ->
                        Text("${s.subject}: avg ${Insights.fmtNum(s.avg)}   highest ${Insights.fmtNum(s.highest)}   (${s.count})",
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // Mark entry for the selected cohort.
            item { Text("Enter marks -- ${year} (${classes.firstOrNull { it.id == classId }?.name ?: "?"})", style = MaterialTheme.typography.titleSmall) }
            if (cohort.isEmpty()) item { Text("No students for this class/year.", style = MaterialTheme.typography.bodySmall) }
            // Keying by student id lets Compose keep each card's state tied to the same student
            // when the sorted cohort changes.
            items(cohort, key = { it.id }) { s ->
                val r = resultByStudent[s.id]?.takeIf { it.examYear == year }
                InsightsCard(s.studentName) {
                    if (r != null && r.result.isNotBlank()) {
                        val p = Insights.boardPercent(r.totalMarks, r.maxMarks)
                        // A division is appended only when the percentage reaches
                        // Insights.PASS_PCT.
                        Text("${Insights.fmtNum(r.totalMarks)} / ${Insights.fmtNum(r.maxMarks)}  (${Insights.fmtNum(p)}%)  ${Insights.BoardResult.label(r.result)}" +
                            if (p >= Insights.PASS_PCT) "  · ${Insights.division(p)}" else "")
                    } else Text("Not entered yet", style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = { editing = s }) { Text(if (r == null) "Enter" else "Edit") }
                }
            }
        }
    }

    // The dialog stays composed while editing is non-null, and it is pre-filled from that
    // student's record for the selected year, if any.
    editing?.let { s ->
        val existing = resultByStudent[s.id]?.takeIf { it.examYear == year }
        BoardResultDialog(s.studentName, existing, lastMax, { editing = null }) { total, max, result ->
            scope.launch {
                // Subject marks are not edited in the dialog; the record for this year carries its
                // existing subjectsJson forward, or a blank one when no record existed.
                app.boardResultRepository.save(BoardResultEntity(
                    studentId = s.id, examYear = year,
                    totalMarks = total, maxMarks = max,
                    result = result, subjectsJson = existing?.subjectsJson.orEmpty()))
            }
            // The dialog closes at once, without waiting for the launched save to finish.
            editing = null
        }
    }
}

/**
 * Keys whose values optDouble cannot read as a number come back as NaN and are dropped; a string
 * such as "88" is read as 88.0. Any parse failure returns an empty map instead of throwing.
 */
fun subjectsOf(json: String): Map<String, Double> = try {
    val o = JSONObject(json)
    o.keys().asSequence().mapNotNull { k -> val v = o.optDouble(k); if (v.isNaN()) null else k to v }.toMap()
} catch (e: Throwable) { emptyMap() }

@Composable
fun BoardResultDialog(
    name: String, existing: BoardResultEntity?, defaultMax: Double,
    onDismiss: () -> Unit, onSave: (Double, Double, String) -> Unit,
) {
    // These states are remembered without keys, so they are initialised once each time the dialog
    // enters composition.
    var total by remember { mutableStateOf(existing?.let { Insights.fmtNum(it.totalMarks) } ?: "") }
    // A stored max of zero or less falls back to defaultMax.
    var max by remember { mutableStateOf(Insights.fmtNum(existing?.maxMarks?.takeIf { it > 0 } ?: defaultMax)) }
    // A new or blank result starts as PASS.
    var result by remember { mutableStateOf(existing?.result?.takeIf { it.isNotBlank() } ?: "PASS") }
    // Save is enabled for ABSENT or WITHHELD whatever the fields hold, and unparseable marks are
    // then saved as 0.0. Any other result needs a parseable total no greater than a positive max:
    // 450 out of 600 enables it, 650 out of 600 does not.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val t = total.toDoubleOrNull(); val m = max.toDoubleOrNull()
            TextButton(enabled = result == "ABSENT" || result == "WITHHELD" ||
                (t != null && m != null && m > 0 && t <= m), onClick = { onSave(t ?: 0.0, m ?: 0.0, result) }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(name) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(total, { total = it }, label = { Text("Total") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.weight(1f))
                    OutlinedTextField(max, { max = it }, label = { Text("Out of") }, singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), modifier = Modifier.weight(1f))
                }
                val t = total.toDoubleOrNull(); val m = max.toDoubleOrNull()
                // A live percentage preview is shown only while both fields parse and the max is
                // positive, which avoids dividing by zero.
                if (t != null && m != null && m > 0) Text("${Insights.fmtNum(Insights.boardPercent(t, m))}%",
                    style = MaterialTheme.typography.bodySmall)
                // Each result code gets one radio row; both the row and the button select it, so
                // the whole row can be tapped.
                Insights.BoardResult.ALL.forEach { r ->
                    Row(Modifier.fillMaxWidth().selectable(selected = result == r, onClick = { result = r }),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        RadioButton(selected = result == r, onClick = { result = r })
                        Text(Insights.BoardResult.label(r))
                    }
                }
            }
        },
    )
}
