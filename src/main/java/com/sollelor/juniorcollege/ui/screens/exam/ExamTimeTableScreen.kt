/*
 * Lets the user choose an exam, a stream and an optional class, enter one date per subject row,
 * then save the dates or generate a PDF. ExamTimeTableViewModel owns all state and the screen
 * redraws from its collected flows. Every dropdown pick and date edit is passed back to the view
 * model. Date text is checked by parseDate against a fixed list of patterns, and weekdayOf turns a
 * parsed date into the English weekday shown under each field.
 */
package com.sollelor.juniorcollege.ui.screens.exam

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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

/**
 * Exam time-table: pick an exam + stream (+ optional class), set an exam date
 * per subject, save the dates and generate a PDF.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExamTimeTableScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be SollelorApp and throws ClassCastException
    // otherwise.
    val app = context.applicationContext as SollelorApp
    // The factory builds the view model from the app's two repositories, and viewModel returns the
    // same instance to later recompositions under this owner.
    val vm: ExamTimeTableViewModel = viewModel(
        factory = viewModelFactory {
            initializer { ExamTimeTableViewModel(app.examModuleRepository, app.masterRepository) }
        }
    )
    val exams by vm.exams.collectAsState()
    val classes by vm.classes.collectAsState()
    val streams by vm.streams.collectAsState()
    val examId by vm.examId.collectAsState()
    val classId by vm.classId.collectAsState()
    val streamId by vm.streamId.collectAsState()
    val rows by vm.rows.collectAsState()
    val dates by vm.dates.collectAsState()
    val message by vm.message.collectAsState()

    val snackbar = remember { SnackbarHostState() }
    // The effect restarts whenever message changes. showSnackbar suspends until the snackbar is
    // dismissed, and only then is clearMessage called.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.clearMessage() } }

    // A value of only spaces does not count, so dates {a: "", b: " "} gives false and keeps
    // Generate PDF disabled.
    val anyDate = dates.values.any { it.isNotBlank() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Exam Time-Table") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, "Back") } },
                colors = sollelorTopBarColors()
            )
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { inner ->
        Column(
            modifier = Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            LabeledDropdown("Exam", exams, examId, { it.id }, { it.name }, { vm.setExam(it) }, Modifier.fillMaxWidth())

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LabeledDropdown("Stream", streams, streamId, { it.id }, { it.name }, { vm.setStream(it) }, Modifier.weight(1f))
                LabeledDropdown("Class (optional)", classes, classId, { it.id }, { it.name }, { vm.setClass(it) }, Modifier.weight(1f))
            }

            HorizontalDivider()

            // With no rows, only the hint is shown, so Save and Generate PDF cannot be reached.
            if (rows.isEmpty()) {
                Text("Pick an exam and a stream to set a date for each subject.", color = MaterialTheme.colorScheme.outline)
            } else {
                Text(
                    "Tap each subject to pick its exam date from the calendar. " +
                        "The three MIL subjects share one date. The weekday shows below each box.",
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodySmall
                )
                // A row may cover several subject ids, some of them null. The shown date is the
                // first non-blank date among them, or "" if there is none. For example, ids [null,
                // 5, 6] with dates {5: "", 6: "x"} shows "x".
                rows.forEach { row ->
                    val date = row.subjectIds.firstNotNullOfOrNull { dates[it]?.ifBlank { null } }.orEmpty()
                    // An edit writes the same text to every non-null id in the row, so subjects
                    // that share a row keep one date. The weekday line is hidden when the text
                    // does not parse.
                    DateField(
                        label = row.label,
                        value = date,
                        onValueChange = { vm.setRowDate(row.subjectIds.filterNotNull(), it) },
                        modifier = Modifier.fillMaxWidth(),
                        supporting = weekdayOf(date).ifBlank { null }
                    )
                }
                Spacer(Modifier.height(8.dp))
                // Saving and PDF generation are separate actions.
                Button(onClick = { vm.save() }, modifier = Modifier.fillMaxWidth()) { Text("Save timetable") }
                // generatePdf is given the context, while save is not.
                OutlinedButton(
                    onClick = { vm.generatePdf(context) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = anyDate
                ) { Text("Generate PDF") }
                Text(
                    "Leaving a field blank removes that subject's date.",
                    color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.labelSmall
                )
            }
            // Leaves empty space below the last control at the end of the scroll.
            Spacer(Modifier.height(40.dp))
        }
    }
}

/** Accepted exam-date formats. */
val DATE_PATTERNS = listOf(
    "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "d/M/yyyy",
    "dd MMM yyyy", "d MMM yyyy", "dd MMMM yyyy", "d MMMM yyyy", "dd.MM.yyyy"
)

/**
 * Returns the first successful parse in DATE_PATTERNS order, or null if no pattern matches.
 */
fun parseDate(s: String): java.util.Date? {
    val t = s.trim()
    // Empty input, or a year shorter than four digits (which the patterns would read literally),
    // is not a date, so weekdayOf returns "".
    if (t.isEmpty() || !Regex("\\d{4}").containsMatchIn(t)) return null
    // Order decides ties. For example, "05/03/2024" is read by "dd/MM/yyyy" before "d/M/yyyy" is
    // tried.
    for (p in DATE_PATTERNS) {
        try {
            // Non-lenient parsing rejects out-of-range fields such as a 13th month instead of
            // rolling them over. The English locale lets month names like "March" parse whatever
            // the device language.
            return java.text.SimpleDateFormat(p, java.util.Locale.ENGLISH).apply { isLenient = false }.parse(t)
        } catch (e: Exception) { /* try next pattern */ }
    }
    // Reached only when every pattern threw.
    return null
}

/** Weekday (e.g. "Monday") for a typed date, or "" if it isn't a parseable date. */
fun weekdayOf(s: String): String =
    parseDate(s)?.let { java.text.SimpleDateFormat("EEEE", java.util.Locale.ENGLISH).format(it) }.orEmpty()
