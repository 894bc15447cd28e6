/*
 * Builds two parent-outreach screens on top of the app's repositories. The monthly report screen
 * takes one-off snapshots of active students, the month's attendance and exam marks inside a
 * LaunchedEffect keyed on the month and the class/stream filters. It turns each student into a
 * personalised message that can be copied or handed to WhatsApp, and it tracks which students were
 * opened this month. The contacts screen instead collects students live and rebuilds the filtered
 * name/number pairs and the VCF text on every recomposition. Export is enabled only when at least
 * one contact was built.
 */
package com.sollelor.juniorcollege.ui.screens.insights

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import com.sollelor.juniorcollege.util.ContactActions
import com.sollelor.juniorcollege.util.Insights
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.first

@Composable
fun MonthlyReportScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    // The cast assumes the application class is SollelorApp, which every repository below is
    // reached through.
    val app = ctx.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val classes by app.masterRepository.classes().collectAsState(emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(emptyList())

    // Negative values step back one month each; the forward arrow below keeps this from going
    // above 0.
    var monthOffset by remember { mutableStateOf(0) } // 0 current, -1 last, ...
    // Recomputed only when monthOffset changes, from the current time at that moment. Moving to
    // the first of the month before adding gives a clean month start: offset -1 during March
    // yields 1 February, so monthKey gives "yyyy-02".
    val cal = remember(monthOffset) {
        Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, monthOffset) }
    }
    // Null means no filter on that field; both are keys of the LaunchedEffect, so picking one
    // reloads the list.
    var classId by remember { mutableStateOf<Long?>(null) }
    var streamId by remember { mutableStateOf<Long?>(null) }
    // Null means loading; the list below shows a spinner until the effect fills it.
    val lines = remember { mutableStateOf<List<ReportLine>?>(null) }
    // Only in memory: the list is lost when the screen leaves composition and is cleared when
    // the month changes; the count covers the students shown.
    val sent = remember(monthOffset) { mutableStateListOf<Long>() }

    // Restarts, cancelling any run still in progress, whenever the month or a filter changes. All
    // data is read once with first(), so later database changes appear only after one of these
    // keys changes.
    LaunchedEffect(monthOffset, classId, streamId) {
        // Clearing first shows the spinner instead of the previous month's or filter's rows while
        // the new ones load.
        lines.value = null
        val month = monthKey(cal)
        val (cN, sN) = groupNames(app)
        // Falls back to the same placeholder name both when no college details exist and when the
        // stored name is blank.
        val college = app.masterRepository.collegeDetails().first()?.name?.ifBlank { "Sample Junior College" } ?: "Sample Junior College"
        val students = app.studentRepository.observeAllActive().first()
            .filter { (classId == null || it.classId == classId) && (streamId == null || it.streamId == streamId) }
            .sortedWith(compareBy(StudentGroupLabelKey(cN, sN), { it.studentName.lowercase() }))

        // Fetches attendance between the string bounds "$month-01" and "$month-31" and reduces
        // each record to studentId, date and a present flag. The result is read below as a
        // per-student pair of present and total counts.
        val att = Insights.monthAttendance(
            app.attendanceRepository.observeForDateRange("$month-01", "$month-31").first()
                .map { Triple(it.studentId, it.date, it.status == AttendanceStatus.PRESENT) },
            month
        )
        val exams = app.examModuleRepository.observeExams().first()
        val examTotals = exams.map { ex ->
            val marks = app.examModuleRepository.getExamMarkLines(ex.id)
            ex.name to marks.groupBy { it.studentId }.mapValues { (_, ms) ->
                val obtained = ms.sumOf { if (it.isAbsent) 0.0 else it.marks }
                val max = ms.sumOf { it.maxMarks }
                obtained to max
            }
        }

        lines.value = students.map { s ->
            val (p, t) = att[s.id] ?: (0 to 0)
            // Takes the first exam, in the order observeExams returned them, that has any mark
            // line for this student. With none, the exam name is null and the marks are 0.0 of
            // 0.0.
            val latest = examTotals.firstOrNull { (_, m) -> m.containsKey(s.id) }
            val (em, emax) = latest?.second?.get(s.id) ?: (0.0 to 0.0)
            ReportLine(s, Insights.monthlyReportText(
                studentName = s.studentName,
                classLabel = groupLabel(s.classId, s.streamId, cN, sN),
                monthLabel = monthLabel(cal),
                present = p, total = t,
                examName = latest?.first,
                obtained = em, max = emax,
                college = college
            ))
        }
    }

    // The scaffold receives the title and the route string for this screen.
    AppScaffold(navController, "Monthly Parent Report", "monthly_parent_report", userName, onLogout) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(16.dp)) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text("Share a monthly attendance + latest-exam summary with each parent. Personalised per student; opens in WhatsApp.",
                            color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Going back has no lower limit; each tap re-keys cal, sent and the
                            // load effect.
                            IconButton(onClick = { monthOffset-- }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, null) }
                            Text(monthLabel(cal), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                            // Disabled at offset 0, so no future month can be selected.
                            IconButton(onClick = { if (monthOffset < 0) monthOffset++ }, enabled = monthOffset < 0) {
                                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            LabeledDropdown("Class", classes, classId, { it.id }, { it.name }, { classId = it }, Modifier.weight(1f))
                            LabeledDropdown("Stream", streams, streamId, { it.id }, { it.name }, { streamId = it }, Modifier.weight(1f))
                        }
                        // Shown only while a filter is active; resetting both fields reloads the
                        // full list.
                        if (classId != null || streamId != null) TextButton({ classId = null; streamId = null }) { Text("Clear") }
                    }
                }
            }
            // Read here so the LazyColumn recomposes when the effect replaces the list.
            val rows = lines.value
            if (rows == null) item { CircularProgressIndicator(Modifier.padding(24.dp)) }
            else {
                // Counts only sent IDs among the rows shown, so students sent earlier but now
                // filtered out are not included.
                item { Text("${rows.size} student(s) · ${rows.count { it.student.id in sent }} sent", fontWeight = FontWeight.SemiBold) }
                // Keying by student id keeps each card matched to its student when the list is
                // replaced.
                items(rows, key = { it.student.id }) { row ->
                    val done = row.student.id in sent
                    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
                        containerColor = if (done) MaterialTheme.colorScheme.secondaryContainer
                        else MaterialTheme.colorScheme.surfaceVariant)) {
                        Column(Modifier.padding(12.dp)) {
                            Text(row.student.studentName, fontWeight = FontWeight.SemiBold)
                            // Uses the WhatsApp number unless it is blank, then mobileNo1. A null
                            // result from vcfPhone shows the error text and disables the WhatsApp
                            // button.
                            val phone = Insights.vcfPhone(if (row.student.whatsappNo.isBlank()) row.student.mobileNo1 else row.student.whatsappNo)
                            Text(phone ?: "No mobile number",
                                color = if (phone != null) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.height(6.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                OutlinedButton(onClick = { ctx.copyText(row.message) }) {
                                    Icon(Icons.Filled.ContentCopy, null, Modifier.size(16.dp))
                                    Spacer(Modifier.width(4.dp)); Text("Copy")
                                }
                                // The student is marked as sent on tap, whether or not a message
                                // is actually sent from WhatsApp afterwards.
                                Button(onClick = { ContactActions.openWhatsApp(ctx, phone, row.message); sent += row.student.id },
                                    enabled = phone != null) {
                                    Text(if (done) "Open again" else "Open in WhatsApp")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Locale.US keeps the digits in the "yyyy-MM" key ASCII on any device, so the "-01"/"-31" query
 * bounds built from it keep the same form.
 */
private fun monthKey(cal: Calendar) = SimpleDateFormat("yyyy-MM", Locale.US).format(cal.time)

/**
 * English month names regardless of device locale, for example "February 2025" style labels;
 * internal so other screens in the module can use it.
 */
internal fun monthLabel(cal: Calendar) = SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.time)

/** Puts [text] on the clipboard. */
fun Context.copyText(text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Monthly report", text))
    // Confirms the copy with the shared toast helper, using the receiver context.
    toast(this, "Copied")
}

@Composable
fun ParentContactsScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as SollelorApp
    // Unlike the report screen, all three lists are collected live, so every value derived below
    // follows database changes.
    val classes by app.masterRepository.classes().collectAsState(emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(emptyList())
    val students by app.studentRepository.observeAllActive().collectAsState(emptyList())
    var classId by remember { mutableStateOf<Long?>(null) }
    var streamId by remember { mutableStateOf<Long?>(null) }
    // Off by default, so each student contributes only their primary number.
    var includeSecond by remember { mutableStateOf(false) }

    // Id-to-name maps used by groupLabel to build each contact's class/stream label.
    val cN = classes.associate { it.id to it.name }
    val sN = streams.associate { it.id to it.name }
    // Same null-means-all filter rule as the report screen.
    val picked = students.filter {
        (classId == null || it.classId == classId) && (streamId == null || it.streamId == streamId)
    }
    // Each student gives one (label, number) pair, or two when the checkbox is on and mobileNo2 is
    // not blank; the second is labelled with " 2" appended.
    val entries = picked.flatMap { s ->
        val label = Insights.parentContactName(groupLabel(s.classId, s.streamId, cN, sN), s.studentName)
        // Same primary-number rule as the report cards: WhatsApp number unless blank, otherwise
        // mobileNo1.
        val primary = if (s.whatsappNo.isBlank()) s.mobileNo1 else s.whatsappNo
        listOfNotNull(label to primary, if (includeSecond && s.mobileNo2.isNotBlank()) "$label 2" to s.mobileNo2 else null)
    }
    // Rebuilt on every recomposition; built is the contact count shown to the user and gates the
    // export button.
    val (vcf, built) = Insights.vcf(entries)
    // Counts only students whose primary number vcfPhone rejects; second numbers play no part in
    // this warning.
    val unusable = picked.count { Insights.vcfPhone(if (it.whatsappNo.isBlank()) it.mobileNo1 else it.whatsappNo) == null }

    AppScaffold(navController, "Parent Contacts (VCF)", "parent_contacts", userName, onLogout) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("Makes a contacts file of parents' numbers. Import it into the college phone, then in WhatsApp tap ⋮ → New broadcast and pick them (up to 256 per list). One broadcast reaches every parent, each in their own chat — parents must have the college number saved to receive it.",
                color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LabeledDropdown("Class", classes, classId, { it.id }, { it.name }, { classId = it }, Modifier.weight(1f))
                LabeledDropdown("Stream", streams, streamId, { it.id }, { it.name }, { streamId = it }, Modifier.weight(1f))
            }
            // Resets both filters at once so the list goes back to every active student.
            if (classId != null || streamId != null) TextButton({ classId = null; streamId = null }) { Text("Clear filter") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(includeSecond, { includeSecond = it })
                Text("Also add the second mobile number")
            }
            Spacer(Modifier.height(8.dp))
            Text("${picked.size} student(s) → $built contact(s)", fontWeight = FontWeight.SemiBold)
            Text("Brothers and sisters with the same parent number become one contact.",
                style = MaterialTheme.typography.bodySmall)
            if (unusable > 0) Text("$unusable student(s) have no usable mobile number.",
                color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)

            Spacer(Modifier.height(12.dp))
            // The VCF text built above is passed as it stands at this recomposition; the button is
            // disabled while built is 0.
            Button(onClick = ShareContactsAction(this, ctx, vcf), modifier = Modifier.fillMaxWidth(),
                enabled = built > 0) {
                Icon(Icons.Filled.Save, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Export .vcf")
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
