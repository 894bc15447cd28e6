/*
 * Builds a live, sorted list of active students flagged for low attendance or a low latest-exam
 * score, and exports it as CSV or as a PDF text table. Five repository flows are combined, so a
 * change in students, classes, streams, attendance aggregates or exam totals recomputes the list.
 * The result sits in a StateFlow that starts empty and stays shared for five seconds after the
 * last subscriber leaves. Both exports read that flow's current value, so they write whatever was
 * last computed, or nothing if it has not been collected yet.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class AtRiskStudentsViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    attendanceRepository: AttendanceRepository,
    examModuleRepository: ExamModuleRepository,
) : ViewModel() {

    val rows: StateFlow<List<AtRiskRow>> = combine(
        studentRepository.observeAllActive(),
        masterRepository.classes(),
        masterRepository.allStreams(),
        attendanceRepository.observeAggregateByStudent(),
        examModuleRepository.observeLatestExamTotals(),
    ) { students, classes, streams, atts, exams ->
        val classNames  = classes.associate { it.id to it.name }
        val streamNames = streams.associate { it.id to it.name }
        val attByStudent  = atts.associateBy { it.studentId }
        val examByStudent = exams.associateBy { it.studentId }
        // Rows sort by numeric roll number; non-numeric roll numbers go after all numeric ones and
        // are ordered by their text.
        students.mapNotNull { s ->
            // A student is at risk below 75% attendance or below 33% in the latest exam.
            val reasons = buildList {
                val agg = attByStudent[s.id]
                // No attendance record, or a zero total, adds no attendance reason and avoids a
                // division by zero; zero max marks works the same for the exam check.
                if (agg != null && agg.total > 0) {
                    val pct = agg.present * 100.0 / agg.total
                    // For example, 14 present out of 20 gives 70.0, which adds "Attendance 70%".
                    if (pct < 75) add("Attendance ${"%.0f".format(pct)}%")
                }
                val exam = examByStudent[s.id]
                if (exam != null && exam.maxMarks > 0) {
                    val pct = exam.obtained * 100.0 / exam.maxMarks
                    if (pct < 33) add("Failing latest exam (${"%.0f".format(pct)}%)")
                }
            }
            // Students with no reasons become null and are dropped by mapNotNull.
            if (reasons.isEmpty()) null
            else AtRiskRow(
                studentId = s.id,
                rollNo = s.rollNo,
                name = s.studentName,
                classStream = listOfNotNull(
                    s.classId?.let { classNames[it.toLong()] },
                    s.streamId?.let { streamNames[it.toLong()] },
                ).joinToString(" "),
                reasons = reasons,
            )
        }.sortedWith(compareBy<AtRiskRow>({ it.rollNo.trim().toLongOrNull() ?: Long.MAX_VALUE }, { it.rollNo }))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun exportCsv(context: Context, uri: Uri) {
        val list = rows.value
        // If the resolver returns no stream, nothing is written.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { csv ->
                csv.writeNext(arrayOf("RollNo", "Name", "ClassStream", "Reasons"))
                list.forEach { csv.writeNext(arrayOf(it.rollNo, it.name, it.classStream, it.reasons.joinToString("; "))) }
            }
        }
    }

    fun exportPdf(context: Context) {
        val list = rows.value
        val widths = intArrayOf(8, 24, 14, 50)
        // Each cell is cut to one less than its width and then padded, so columns stay aligned
        // with at least one space between them; a 30-character name becomes 23 characters plus a
        // space.
        fun row(cells: List<String>) = cells.mapIndexed { i, s -> s.take(widths[i] - 1).padEnd(widths[i]) }.joinToString("")

        val header = row(listOf("Roll", "Name", "Class/Stream", "Reason"))
        // The dashed line matches the header's length without its trailing padding.
        val rule   = "-".repeat(header.trimEnd().length)
        val body   = list.joinToString("\n") { row(listOf(it.rollNo, it.name, it.classStream, it.reasons.joinToString(", "))) }
        PdfExporter.exportAndShare(context, "at_risk_students", "AT-RISK STUDENTS\nTotal: ${list.size}\n\n$header\n$rule\n$body", true)
    }
}
