/*
 * Lets the user pick a session, builds an annual report PDF for it and previews the report's
 * sections on screen. The button runs annualReportData on the IO dispatcher. That function reads
 * the first emission of many repository flows, keeps the records dated in the session and
 * assembles DocPdf.AnnualSection values in a fixed order. The result is stored in built for the
 * preview and then passed to DocPdf.annualReport. The returned uri is shared, or a toast is shown
 * if it is null. The busy flag disables the button and shows a spinner, and it is cleared in a
 * finally block.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.Gender
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.AchievementEngine
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.Insights
import com.sollelor.juniorcollege.util.OfficeLogic
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.RecordsLogic
import com.sollelor.juniorcollege.util.StudentStats
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The session in one printable report: strength, attendance, exam results, board results and
 * toppers, achievements, fees, and the events with their photos.
 */
@Composable
fun AnnualReportScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val years by app.masterRepository.academicYears().collectAsState(emptyList())
    // Today's date is formatted as yyyy-MM-dd with Locale.US, which keeps the digits ASCII on any
    // device locale, and RecordsLogic.sessionFor turns it into the default session label.
    var session by remember { mutableStateOf(RecordsLogic.sessionFor(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))) }
    var busy by remember { mutableStateOf(false) }
    var built by remember { mutableStateOf<DocPdf.AnnualReport?>(null) }

    AppScaffold(navController, "Annual Report", "annual_report", userName, onLogout) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("The session (June to May) in one PDF: strength, attendance, results, board toppers, achievements, fees and events with photos.",
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
            Spacer(Modifier.height(8.dp))
            // The dropdown works by id, but the screen keeps the session as a label. The selected
            // id is found by matching labels; if the label is not among the academic years,
            // nothing shows as selected while session keeps its value. Picking an id stores that
            // year's label.
            LabeledDropdown("Session", years, years.firstOrNull { it.label == session }?.id, { it.id }, { it.label },
                { id -> years.firstOrNull { it.id == id }?.let { session = it.label } }, Modifier.fillMaxWidth())
            Text("Session $session", style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(8.dp))
            // busy is set before the coroutine starts, so the button is disabled from the first
            // tap.
            Button(onClick = {
                busy = true
                scope.launch {
                    try {
                        // built is set before the PDF is attempted, so the preview appears even
                        // when the PDF comes back null. If gathering the data throws, built keeps
                        // its previous value and finally still clears busy.
                        val d = withContext(Dispatchers.IO) { annualReportData(app, session) }
                        built = d
                        val uri = withContext(Dispatchers.IO) { DocPdf.annualReport(context, d) }
                        if (uri != null) PdfExporter.sharePdf(context, uri) else toast(context, "Could not build the PDF")
                    } finally { busy = false }
                }
            }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Make annual report (PDF)") }
            if (busy) CircularProgressIndicator(Modifier.padding(16.dp))
            // The preview shows each section's heading and paragraphs, but for a table only its
            // row count.
            built?.let { d ->
                Spacer(Modifier.height(12.dp))
                d.sections.forEach { s ->
                    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(s.heading, fontWeight = FontWeight.SemiBold)
                            s.paras.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                            if (s.tableRows.isNotEmpty()) Text("${s.tableRows.size} row(s) in the table", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                        }
                    }
                }
                if (d.photos.isNotEmpty()) Text("${d.photos.size} photo(s) from the events", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** Gathers the session's figures from the repositories into the annual report's sections. */
private suspend fun annualReportData(app: SollelorApp, session: String): DocPdf.AnnualReport {
    // When the session has no range, both bounds are "". A non-blank date is then never <= "", so
    // every inSession filter comes out empty.
    val (from, to) = OfficeLogic.sessionRange(session) ?: ("" to "")
    // Dates are compared as strings, which follows calendar order for zero-padded yyyy-MM-dd
    // values. Both bounds are inclusive and blank dates are never counted.
    fun inSession(date: String) = date.isNotBlank() && date >= from && date <= to
    val college = app.masterRepository.collegeDetails().first()
    val classNames = app.masterRepository.classes().first().associate { it.id to it.name }
    val streamNames = app.masterRepository.allStreams().first().associate { it.id to it.name }
    val active = app.studentRepository.observeAllActive().first()
    // Every student, passed out ones included, so names resolve for results and achievements.
    val everyone = app.studentRepository.filter(null, null, null, null, null).first().associateBy { it.id }
    // Percentages are rounded to one decimal through Insights.round1 before AchievementEngine.pct
    // formats them.
    fun pct(v: Double) = AchievementEngine.pct(Insights.round1(v))
    val sections = mutableListOf<DocPdf.AnnualSection>()

    // The strength table has the first header, one column per strength column, then "Total". The
    // grand row is appended after the class rows, and the widths start at 2 for the label with 1
    // for each other column, for example [2, 1, 1, 1] with two columns.
    val strength = StudentStats.byGender(active, classNames)
    sections += DocPdf.AnnualSection(
        "Student strength",
        listOf("${active.size} students on the rolls: ${active.count { it.gender == Gender.MALE }} boys and ${active.count { it.gender == Gender.FEMALE }} girls."),
        listOf(strength.firstHeader) + strength.columns + "Total",
        (strength.rows + strength.grand).map { r -> listOf(r.label) + r.cells.map { it.toString() } + r.total.toString() },
        listOf(2f) + strength.columns.map { 1f } + 1f,
    )

    // Students with no marked days are dropped. The average is pooled as total present over total
    // days, not a mean of per-student percentages. The under-75% test uses whole numbers: 74 of
    // 100 gives 7400 < 7500 and is counted, while 75 of 100 is not.
    val attendance = app.attendanceRepository.aggregateByStudentForRange(from, to).filter { it.total > 0 }
    sections += DocPdf.AnnualSection("Attendance", listOf(
        if (attendance.isEmpty()) "No attendance was recorded in this session."
        else "Average attendance ${pct(attendance.sumOf { it.present } * 100.0 / attendance.sumOf { it.total })}; " +
            "${attendance.count { it.present * 100 < 75 * it.total }} student(s) below 75%."))

    val exams = app.examModuleRepository.observeExams().first().filter { inSession(it.examDate) }.sortedBy { it.examDate }
    // Each exam's mark lines are grouped by student, and AchievementEngine.percent applies the
    // grace marks. Students for whom it returns null are left out, so Appeared counts only
    // students with a percent.
    val examRows = exams.map { e ->
        val byStudent = app.examModuleRepository.getExamMarkLines(e.id).groupBy { it.studentId }
            .mapNotNull { (sid, l) -> AchievementEngine.percent(l, e.graceMarks)?.let { sid to it } }
        // Passed counts percents at or above the exam's passPercent. Pass %, Average and Topper
        // show "-" when no student has a percent, and the topper's name falls back to "-" when the
        // student is not found.
        val top = byStudent.maxByOrNull { it.second }
        listOf(e.name, byStudent.size.toString(), byStudent.count { it.second >= e.passPercent }.toString(),
            if (byStudent.isEmpty()) "-" else pct(byStudent.count { it.second >= e.passPercent } * 100.0 / byStudent.size),
            if (byStudent.isEmpty()) "-" else pct(byStudent.map { it.second }.average()),
            top?.let { (sid, p) -> "${everyone[sid]?.studentName ?: "-"} (${pct(p)})" } ?: "-")
    }
    sections += DocPdf.AnnualSection("Examinations",
        listOf(if (exams.isEmpty()) "No college examination is dated in this session." else "${exams.size} examination(s) held."),
        listOf("Exam", "Appeared", "Passed", "Pass %", "Average", "Topper"), examRows, listOf(2f, 1f, 1f, 1f, 1f, 2.5f))

    // Only board results whose examYear equals OfficeLogic.boardYear for the session are kept. The
    // stream name is empty when the student or stream is unknown.
    val board = app.boardResultRepository.observeAll().first().filter { it.examYear == OfficeLogic.boardYear(session) }
        .map { b ->
            val s = everyone[b.studentId]
            Insights.BoardRow(b.studentId, s?.studentName ?: "-", s?.streamId?.let { streamNames[it] }.orEmpty(),
                Insights.boardPercent(b.totalMarks, b.maxMarks), b.result)
        }
    // The board and toppers sections are added only when results exist, unlike the other sections,
    // which always appear with a "No …" line.
    if (board.isNotEmpty()) {
        val a = Insights.boardAnalysis(board)
        sections += DocPdf.AnnualSection("+2 Board results ${OfficeLogic.boardYear(session)}",
            listOf("${a.appeared} appeared, ${a.passed} passed: ${pct(a.passPct)}.") +
                OfficeLogic.countBy(board.map { Insights.BoardResult.label(it.result) }).map { "${it.first}: ${it.second}" },
            listOf("Stream", "Appeared", "Passed", "Pass %", "Average %"),
            a.byStream.map { listOf(it.stream, it.appeared.toString(), it.passed.toString(), pct(it.passPct), pct(it.avgPct)) },
            listOf(2f, 1f, 1f, 1f, 1f))
        // Insights.toppers is asked for at most ten rows, and each row shows its rank, name,
        // stream and formatted percent.
        sections += DocPdf.AnnualSection("Toppers", emptyList(), listOf("Rank", "Name", "Stream", "%"),
            Insights.toppers(board, 10).map { listOf(it.rank.toString(), it.row.name, it.row.stream, pct(it.row.percent)) },
            listOf(0.7f, 3f, 1.5f, 1f))
    }

    // The summary counts achievements per category. The last column joins only the non-blank level
    // and position, so level "State" with a blank position shows "State".
    val achievements = app.officeRepository.observeAchievements().first().filter { inSession(it.date) }.sortedBy { it.date }
    sections += DocPdf.AnnualSection("Achievements",
        listOf(if (achievements.isEmpty()) "No achievement recorded in this session."
            else "${achievements.size} achievement(s): " + OfficeLogic.countBy(achievements.map { it.category }).joinToString(", ") { "${it.first} ${it.second}" } + "."),
        listOf("Date", "Student", "Achievement", "Level / position"),
        achievements.map { listOf(FlexibleDate.toDisplay(it.date), everyone[it.studentId]?.studentName ?: "-", it.title,
            listOf(it.level, it.position).filter { v -> v.isNotBlank() }.joinToString(", ")) },
        listOf(1.2f, 2f, 3f, 1.5f))

    // The fee section has only a paragraph: the money() total of the receipts in the session range
    // and the number of receipts.
    val fees = app.feeRepository.collectionInRange(from, to)
    sections += DocPdf.AnnualSection("Fees", listOf("${money(fees.sumOf { it.amount })} collected in ${fees.size} receipt(s)."))

    // Events are listed in date order, and ": description" is added only when the description is
    // non-blank. A photo with a blank localUri is passed on with a null uri.
    val events = app.eventRepository.observeEvents().first().filter { inSession(it.eventDate) }.sortedBy { it.eventDate }
    sections += DocPdf.AnnualSection("Events and activities",
        if (events.isEmpty()) listOf("No event recorded in this session.")
        else events.map { e -> "${FlexibleDate.toDisplay(e.eventDate)} — ${e.title}" + (if (e.description.isNotBlank()) ": ${e.description}" else "") })
    // Two photos an event, at most twelve in all.
    val photos = events.flatMap { e ->
        app.eventRepository.observePhotos(e.id).first().take(2).map { DocPdf.AnnualPhoto(e.title, it.localUri.ifBlank { null }) }
    }.take(12)

    // The college name and address are empty strings when no college details are stored.
    return DocPdf.AnnualReport(college?.name.orEmpty(), college?.address.orEmpty(), session, sections, photos)
}
