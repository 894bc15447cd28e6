/*
 * Collects certificate winners into an editable list and turns the named ones into one PDF of
 * certificates, which is then shared. The states for the event text, category, month, exam and
 * winners list go to AutoCertificatesCard, along with the active students and the course and
 * stream names. The cards below edit or remove entries by index, and a button appends a blank one.
 * On Make certificates, the named winners and the date are captured and the college details are
 * read once. Each winner becomes a DocPdf.MeritCert, and the PDF is written on the IO dispatcher
 * before it is shared.
 */
package com.sollelor.juniorcollege.ui.screens.office

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.sollelor.juniorcollege.ui.components.AppScaffold
import com.sollelor.juniorcollege.ui.components.DateField
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.FlexibleDate
import com.sollelor.juniorcollege.util.OfficeLogic
import com.sollelor.juniorcollege.util.PdfExporter
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One name on the certificate list; [studentId] is null for a winner typed in by hand. */
data class CertificateWinner(
    val studentId: Long?,
    val name: String,
    val course: String,
    val stream: String,
    val event: String,
    val category: String,
    val awardCode: String,
    val awardNote: String,
)

/**
 * Merit and participation certificates: winners found automatically (month merit, exam toppers,
 * most improved) or added by hand, then one A4 certificate each as a PDF.
 */
@Composable
fun MeritCertificatesScreen(navController: NavController, userName: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as SollelorApp
    val scope = rememberCoroutineScope()
    val students = app.studentRepository.observeAllActive().collectAsState(emptyList())
    val courses by app.masterRepository.courses().collectAsState(emptyList())
    val streams by app.masterRepository.allStreams().collectAsState(emptyList())
    /**
     * remember keeps one filtered flow across recompositions, so collection is not restarted each
     * time; exams marked deleted are dropped.
     */
    val exams = remember { app.examModuleRepository.observeExams().map { l -> l.filter { !it.isDeleted } } }.collectAsState(emptyList())
    /**
     * Starts at the first day of the current month.
     */
    val autoMonth = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1)) }
    val finding = remember { mutableStateOf(false) }
    val winners = remember { mutableStateOf(listOf<CertificateWinner>()) }
    val event = remember { mutableStateOf("") }
    /**
     * The category holds MERIT or PARTICIPATION as text; each new hand-added winner takes
     * whichever is chosen at that moment.
     */
    val category = remember { mutableStateOf("MERIT") }
    val autoExamId = remember { mutableStateOf<Long?>(null) }
    var date by remember { mutableStateOf(todayIso()) }
    var making by remember { mutableStateOf(false) }

    AppScaffold(navController, "Merit Certificates", "merit_certificates", userName, onLogout) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(event.value, { event.value = it }, label = { Text("Event (e.g. Annual Sports Meet)") }, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(category.value == "MERIT", { category.value = "MERIT" }, { Text("Merit / prize") })
                FilterChip(category.value == "PARTICIPATION", { category.value = "PARTICIPATION" }, { Text("Participation") })
            }
            // The chosen date is applied only when certificates are made; winners already in the
            // list do not store it.
            DateField("Certificate date", date, { date = it }, Modifier.fillMaxWidth(), false)
            Card(Modifier.fillMaxWidth()) {
                // Course and stream ids are mapped to names here and passed with the other shared
                // states to AutoCertificatesCard.
                AutoCertificatesCard(autoMonth, finding, scope, app, context, students, winners,
                    courses.associate { it.id to it.name }, streams.associate { it.id to it.name },
                    event, category, exams, autoExamId)
            }
            Text("Certificates (${winners.value.size})", fontWeight = FontWeight.Bold)
            // Cards are addressed by list index i, so each edit or removal rebuilds the whole
            // list.
            winners.value.forEachIndexed { i, w ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        OutlinedTextField(w.name, SetWinnerName(winners, i), label = { Text("Name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        // Replaces the list with a copy in which only index i gets the new award
                        // note; assigning a new list is what makes the change visible to the
                        // state.
                        OutlinedTextField(w.awardNote, { v ->
                            winners.value = winners.value.mapIndexed { j, x -> if (j == i) x.copy(awardNote = v) else x }
                        }, label = { Text("Award") }, modifier = Modifier.fillMaxWidth())
                        // Joins the non-blank course, stream and event with the category label.
                        // For example, course Science, a blank stream, event Sports Meet and MERIT
                        // give Science · Sports Meet · Merit.
                        Text(listOf(w.course, w.stream, w.event, if (w.category == "PARTICIPATION") "Participation" else "Merit")
                            .filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = RemoveWinnerAt(winners, i)) { Text("Remove", color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
            // A hand-added winner has no student id and blank text apart from the current event
            // and category. It is left out of the PDF until a name is typed.
            OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = {
                winners.value = winners.value + CertificateWinner(null, "", "", "", event.value, category.value, "", "")
            }) { Text("+ Add a winner") }
            // The button needs at least one named winner and is off while making is true, which
            // blocks a second run until the PDF call returns.
            Button(
                modifier = Modifier.fillMaxWidth(),
                enabled = !making && winners.value.any { it.name.isNotBlank() },
                onClick = {
                    making = true
                    val list = winners.value.filter { it.name.isNotBlank() }
                    val d = date
                    scope.launch {
                        // College details are read once; if none exist, the name and address
                        // passed on are empty.
                        val college = app.masterRepository.collegeDetails().first()
                        val certs = list.map { w ->
                            val kind = if (w.category == "PARTICIPATION") "PARTICIPATION" else "MERIT"
                            // The body text gets the course and stream joined by a space, the
                            // award note, the event and the captured date in display form. Because
                            // the date comes from d, edits made while the PDF is being built do
                            // not change the run.
                            DocPdf.MeritCert(
                                heading = if (kind == "PARTICIPATION") "Certificate of Participation" else "Certificate of Merit",
                                body = OfficeLogic.meritText(kind, w.name, listOf(w.course, w.stream).filter { it.isNotBlank() }.joinToString(" "),
                                    w.awardNote, w.event, FlexibleDate.toDisplay(d)),
                                date = d,
                            )
                        }
                        // The PDF is written on the IO dispatcher; a null uri means the file could
                        // not be produced.
                        val uri = withContext(Dispatchers.IO) {
                            DocPdf.meritCertificates(context, college?.name.orEmpty(), college?.address.orEmpty(), certs)
                        }
                        // making is reset before the result is handled, so the button comes back
                        // whether or not the PDF was built.
                        making = false
                        if (uri != null) PdfExporter.sharePdf(context, uri) else toast(context, "Could not build the PDF")
                    }
                },
            ) { Text("Make certificates (PDF)") }
        }
    }
}
