/*
 * Renders an exam analysis report and shares it as text. The screen builds its view model from the
 * application's repositories and collects its state flows. Three dropdowns send the chosen exam,
 * class and stream back to the view model's setters. The returned analysis picks what the body
 * shows: a hint, an empty state, or cards for the summary, toppers, subjects and, when a previous
 * exam exists, the biggest rises and falls. The share action turns the same analysis into plain
 * text with analysisText, and f1 formats every percentage on both the screen and in the shared
 * text.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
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
import com.sollelor.juniorcollege.ui.components.EmptyState
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.ui.theme.sollelorTopBarColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExamAnalysisScreen(navController: NavController) {
    val context = LocalContext.current
    // This cast fails if the application class is not SollelorApp.
    val app = context.applicationContext as SollelorApp
    // The initializer runs only when this screen's view model store has no instance yet, so
    // recompositions reuse the same view model and its repositories.
    val viewModel: ExamAnalysisViewModel = viewModel(factory = viewModelFactory {
        initializer {
            ExamAnalysisViewModel(app.studentRepository, app.examModuleRepository, app.masterRepository)
        }
    })
    // Each collected flow recomposes the screen when it emits, so the dropdowns and report follow
    // the view model's state.
    val exams by viewModel.exams.collectAsState()
    val classes by viewModel.classes.collectAsState()
    val streams by viewModel.streams.collectAsState()
    val examId by viewModel.examId.collectAsState()
    val classId by viewModel.classId.collectAsState()
    val streamId by viewModel.streamId.collectAsState()
    val analysis by viewModel.analysis.collectAsState()
    val loading by viewModel.loading.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Exam Analysis") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, "Back")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        analysis?.let { a ->
                            val send = Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                putExtra(Intent.EXTRA_SUBJECT, "Exam analysis — ${a.group}")
                                putExtra(Intent.EXTRA_TEXT, analysisText(a))
                            }
                            // The chooser lets the user pick the target app each time. When
                            // analysis is null the enclosing let is skipped and tapping Share does
                            // nothing.
                            context.startActivity(Intent.createChooser(send, "Exam Analysis"))
                        }
                    }) { Icon(Icons.Filled.Share, "Share") }
                },
                colors = sollelorTopBarColors(),
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize(), horizontalAlignment = Alignment.Start) {
            Column(Modifier.padding(16.dp)) {
                // The shown value is examId read back from the view model, and a pick goes through
                // setExam, so the dropdown holds no selection of its own.
                LabeledDropdown(
                    "Exam", exams, examId, { it.id }, { it.name },
                    { viewModel.setExam(it) },
                    Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                // Both dropdowns take weight 1f, so class and stream split the row's width
                // equally.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    LabeledDropdown(
                        "Class", classes, classId, { it.id }, { it.name },
                        { viewModel.setClass(it) }, Modifier.weight(1f),
                    )
                    LabeledDropdown(
                        "Stream", streams, streamId, { it.id }, { it.name },
                        { viewModel.setStream(it) }, Modifier.weight(1f),
                    )
                }
            }
            HorizontalDivider()
            // The spinner is drawn above the body, not in place of it, so an earlier analysis can
            // stay visible while a new one loads.
            if (loading) {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            val a = analysis
            // Branch order matters: when analysis is null and loading is true, no branch matches
            // and only the spinner shows. When marks are entered, a.entered is non-zero and the
            // full report is drawn.
            when {
                a == null && !loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Pick an exam, class and stream", color = MaterialTheme.colorScheme.outline)
                }
                a != null && a.entered == 0 -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    EmptyState("No marks have been entered for this group yet.")
                }
                a != null -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        SectionCard("Summary") {
                            // Only the pass count is shown here, while the shared text also adds
                            // the pass percentage.
                            Text("Appeared ${a.entered} of ${a.classSize}   Passed ${a.passed}")
                            Text("Average ${f1(a.avgPercent)}%   Highest ${f1(a.highPercent)}%   Lowest ${f1(a.lowPercent)}%")
                        }
                    }
                    item {
                        SectionCard("Toppers") {
                            a.toppers.forEachIndexed { i, t ->
                                Text("${i + 1}. ${t.name} (Roll ${t.rollNo}) — ${f1(t.percent)}%")
                            }
                        }
                    }
                    item {
                        // Subjects appear in the order the analysis holds them, because no sorting
                        // happens here.
                        SectionCard("Subject-wise (weakest first)") {
                            a.subjects.forEach { s ->
                                Text("${s.subject}: avg ${f1(s.avgPercent)}%, pass ${f1(s.passRate)}%, top ${f1(s.topPercent)}%")
                            }
                        }
                    }
                    // Both comparison cards sit in one let, so they appear together and only when
                    // a previous exam name is present.
                    a.previousExamName?.let { prev ->
                        item {
                            SectionCard("Improved most (vs $prev)") {
                                a.improved.forEach {
                                    // A plus sign is written in front of delta here, while the
                                    // dropped line adds none, so a negative delta such as -3.5
                                    // shows as "(-3.5)". An improvement of 4.0 shows as "(+4.0)".
                                    Text("${it.name}: ${f1(it.before)}% -> ${f1(it.now)}% (+${f1(it.delta)})")
                                }
                            }
                        }
                        item {
                            SectionCard("Dropped most (vs $prev)") {
                                a.dropped.forEach {
                                    Text("${it.name}: ${f1(it.before)}% -> ${f1(it.now)}% (${f1(it.delta)})")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/* ---- Composable building blocks ---- */

@Composable
fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Content runs inside a Column, so the caller's Text lines stack under the semi-bold title
    // with a 6dp gap.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            content()
        }
    }
}

/**
 * Formats with one decimal place using the default locale, so 72.46 becomes "72.5", and some
 * locales use a comma as the decimal separator.
 */
fun f1(v: Double): String = "%.1f".format(v)

/**
 * Builds the same sections as the screen, with uppercase headings and one entry per line, ready
 * for the share intent's EXTRA_TEXT.
 */
fun analysisText(a: ExamAnalysis): String = buildString {
    appendLine("SAMPLE COLLEGE")
    appendLine("Exam Analysis — ${a.examName}"); appendLine(a.group)
    appendLine()
    // The pass rate is added only when entered is above zero, which avoids dividing by zero. The
    // 100.0 keeps the division in floating point, so for example 18 passed of 24 appeared gives
    // "(75.0%)" rather than a truncated integer.
    appendLine("Appeared ${a.entered} of ${a.classSize}   Passed ${a.passed}" +
        (if (a.entered > 0) " (${f1(a.passed * 100.0 / a.entered)}%)" else ""))
    appendLine("Average ${f1(a.avgPercent)}%   Highest ${f1(a.highPercent)}%   Lowest ${f1(a.lowPercent)}%")
    appendLine(); appendLine("TOPPERS")
    a.toppers.forEachIndexed { i, t -> appendLine("${i + 1}. ${t.name} (Roll ${t.rollNo}) — ${f1(t.percent)}%") }
    appendLine(); appendLine("SUBJECT-WISE (weakest first)")
    a.subjects.forEach { s ->
        appendLine("${s.subject}: avg ${f1(s.avgPercent)}%, pass ${f1(s.passRate)}%, top ${f1(s.topPercent)}%")
    }
    // As on the screen, both comparison sections are written only when previousExamName is
    // non-null.
    a.previousExamName?.let { prev ->
        appendLine(); appendLine("IMPROVED MOST (vs $prev)")
        // Appending "\n" ends each entry the same way appendLine does elsewhere in this builder.
        a.improved.forEach { append("${it.name}: ${f1(it.before)}% -> ${f1(it.now)}% (+${f1(it.delta)})\n") }
        appendLine(); appendLine("DROPPED MOST (vs $prev)")
        // Delta is written without an added sign, so drops keep the minus sign from their own
        // value.
        a.dropped.forEach { append("${it.name}: ${f1(it.before)}% -> ${f1(it.now)}% (${f1(it.delta)})\n") }
    }
}
