/*
 * Finds certificate winners automatically and appends them to a winners list that the calling
 * screen owns and shows. The card offers two lookups: month merit, which uses a month picker and
 * the date range of that month, and exam winners, which uses an exam dropdown and two award kinds.
 * Both lookups share one finding flag that disables every button while a search runs in the
 * caller's coroutine scope. When a search returns, the flag is cleared and each pick is matched to
 * a loaded student by id. Each matched student then becomes a CertificateWinner stamped with the
 * event and category in effect at that moment.
 */
package com.sollelor.juniorcollege.ui.screens.office

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sollelor.juniorcollege.SollelorApp
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.ui.components.LabeledDropdown
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ──────────────────────────────────────────────────────────────────────────
// Automatic certificates — month merit and exam winners
// ──────────────────────────────────────────────────────────────────────────

// Content of the "find automatically" card; the state is owned by the merit certificates screen.
@Composable
internal fun ColumnScope.AutoCertificatesCard(
    autoMonthState: MutableState<LocalDate>,
    findingState: MutableState<Boolean>,
    scope: CoroutineScope,
    app: SollelorApp,
    context: Context,
    studentsState: State<List<StudentEntity>>,
    winnersState: MutableState<List<CertificateWinner>>,
    courseNames: Map<Long, String>,
    streamNames: Map<Long, String>,
    eventState: MutableState<String>,
    categoryState: MutableState<String>,
    examsState: State<List<ExamEntity>>,
    autoExamIdState: MutableState<Long?>,
) {
    // These are property delegates, so each read goes through the hoisted state. Reads inside the
    // launched coroutines therefore see students, event and category as they are after the lookup
    // ends, not as they were at the click.
    var month by autoMonthState
    var finding by findingState
    val students by studentsState
    var winners by winnersState
    val event by eventState
    val category by categoryState
    val exams by examsState
    var examId by autoExamIdState

    Column(Modifier.padding(12.dp)) {
        Text("Find automatically", fontWeight = FontWeight.Bold)
        Text("Adds the students to the list below — check them, then make the certificates.",
            style = MaterialTheme.typography.bodySmall)

        // Uses the default locale for the month name, so both the label and the merit award code
        // follow the device language.
        val monthName: (LocalDate) -> String = { it.format(DateTimeFormatter.ofPattern("MMMM yyyy")) }

        // Month merit
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the year and month of this value are used later, so the day that minusMonths or
            // plusMonths keeps has no effect.
            TextButton(onClick = { month = month.minusMonths(1) }) {
                Text("◀")
            }
            Text(monthName(month),
                modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            TextButton(onClick = { month = month.plusMonths(1) }) { Text("▶") }
        }
        OutlinedButton(
            modifier = Modifier.fillMaxWidth(),
            enabled = !finding,
            onClick = {
                finding = true
                scope.launch {
                    // Takes a copy of the month before the lookup, so arrow clicks made while
                    // searching can change neither the date range nor the award code.
                    val m = month
                    val picks = runCatching {
                        // Builds yyyy-MM-dd bounds for the month. For a 30-day month the upper
                        // bound ends in -30, and February of a leap year ends in -29.
                        val from = "${m.year}-${"%02d".format(m.monthValue)}-01"
                        val to = "${m.year}-${"%02d".format(m.monthValue)}-${m.lengthOfMonth()}"
                        monthMerit(app, from, to)
                    }.getOrElse { emptyList() }
                    // The flag is cleared before the empty check, so the buttons are enabled again
                    // on every outcome.
                    finding = false
                    if (picks.isEmpty()) {
                        Toast.makeText(context, "No qualifying students that month.", Toast.LENGTH_LONG).show()
                        return@launch
                    }
                    val code = monthName(m)
                    // Picks whose studentId is not among the loaded students are skipped. The
                    // toast count below still uses picks.size, so it includes those skipped picks.
                    val byId = students.associateBy { it.id }
                    picks.forEach { p ->
                        val s = byId[p.studentId] ?: return@forEach
                        // Appends without checking for duplicates, so running the same month twice
                        // adds the same students again. For example, rank 2 with 450 of 500 marks
                        // and a pct of 90 gets code MERIT-<month>-R2 and the note "Merit 450/500
                        // (90%)".
                        winners = winners + CertificateWinner(
                            studentId = s.id,
                            name = s.studentName,
                            course = courseNames[s.courseId].orEmpty(),
                            stream = streamNames[s.streamId].orEmpty(),
                            event = event,
                            category = category,
                            awardCode = "MERIT-$code-R${p.rank}",
                            awardNote = "Merit ${p.marks}/${p.max} (${p.pct}%)",
                        )
                    }
                    Toast.makeText(context, "${picks.size} added for ${code}.", Toast.LENGTH_SHORT).show()
                }
            },
        ) { Text("Find merit for selected month") }

        Spacer(Modifier.height(6.dp))
        // Exam winners
        LabeledDropdown(
            label = "Exam",
            options = exams,
            selectedId = examId,
            optionLabel = { it.name },
            optionId = { it.id },
            onSelect = { examId = it },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both buttons share one handler, and the label text picks the mode. A label that
            // starts with "Most" requests most_improved and gets EXAM-IMPROVED; any other label
            // requests highest and gets EXAM-TOPPER. Renaming a label can therefore switch its
            // mode.
            listOf("Highest marks", "Most improved").forEach { kind ->
                OutlinedButton(
                    modifier = Modifier.weight(1f),
                    enabled = !finding && examId != null,
                    onClick = {
                        finding = true
                        scope.launch {
                            // Reads the selection at the moment the coroutine starts. The button
                            // can only be clicked while an exam is selected.
                            val id = examId!!
                            val picks = runCatching {
                                examWinners(app, id,
                                    if (kind.startsWith("Most")) "most_improved" else "highest")
                            }.getOrElse { emptyList() }
                            finding = false
                            if (picks.isEmpty()) {
                                Toast.makeText(context, "No qualifying students for that award.", Toast.LENGTH_LONG).show()
                                return@launch
                            }
                            val code = if (kind.startsWith("Most")) "EXAM-IMPROVED" else "EXAM-TOPPER"
                            // Falls back to the word Exam in the note when the exam list no longer
                            // holds this id.
                            val examName = exams.find { it.id == id }?.name ?: "Exam"
                            val byId = students.associateBy { it.id }
                            picks.forEach { p ->
                                val s = byId[p.studentId] ?: return@forEach
                                // Every pick from one exam run gets the same award code, with no
                                // rank, unlike the merit codes.
                                winners = winners + CertificateWinner(
                                    studentId = s.id,
                                    name = s.studentName,
                                    course = courseNames[s.courseId].orEmpty(),
                                    stream = streamNames[s.streamId].orEmpty(),
                                    event = event,
                                    category = category,
                                    awardCode = code,
                                    awardNote = "$examName ${p.marks}/${p.max} (${p.pct}%)",
                                )
                            }
                            Toast.makeText(context, "${picks.size} added.", Toast.LENGTH_SHORT).show()
                        }
                    },
                ) { Text(kind) }
            }
        }
        // These kinds of winners have no automatic lookup in this card.
        Text("Sports, cultural and competition winners: add them with \"+ Add a winner\".",
            style = MaterialTheme.typography.bodySmall)
    }
}
