/*
 * Builds a live list of readiness rows for students in classes whose name contains "second"
 * (case-insensitive) and exports that list as CSV or as fixed-width PDF text. The rows flow merges
 * five repository flows, and any new emission from one of them recomputes every row. Both exports
 * read rows.value once, so they write whatever was last computed. Before the first emission, that
 * is an empty list.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentDocumentsRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class BoardExamReadinessViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    attendanceRepository: AttendanceRepository,
    studentDocumentsRepository: StudentDocumentsRepository
) : ViewModel() {
    /**
     * Shared while collected, with a five-second grace period after the last collector leaves; the
     * initial value is an empty list.
     */
    val rows: StateFlow<List<ReadinessRow>> = combine(
        studentRepository.observeAllActive(),
        masterRepository.classes(),
        masterRepository.allStreams(),
        attendanceRepository.observeAggregateByStudent(),
        studentDocumentsRepository.observeAll()
    ) { students, classes, streams, attendance, docs ->
        val secondYearClassIds = classes.filter { it.name.contains("second", ignoreCase = true) }.map { it.id }.toSet()
        val classNames = classes.associate { it.id to it.name }
        val streamNames = streams.associate { it.id to it.name }
        // associateBy keeps the last entry per studentId if a source repeats one.
        val attByStudent = attendance.associateBy { it.studentId }
        val docsByStudent = docs.associateBy { it.studentId }
        students.filter { it.classId in secondYearClassIds }.sortedWith(compareBy(RollNoAsIntKey, RollNoKey)).map { s ->
            val issues = mutableListOf<String>().apply {
                if (!s.formFillupDone) add("Form fill-up pending")
                if (s.barcodeNumber.isBlank()) add("Barcode Number missing")
                if (s.registrationNumber.isBlank()) add("Registration No. missing")
                if (s.boardRollNumber.isBlank()) add("AHSE Roll No. missing")
                if (!docsComplete(docsByStudent[s.id])) add("Documents incomplete")
                val agg = attByStudent[s.id]
                // Flags only when attendance data exists: 27 present of 40 gives 67.5, which is
                // shown as "Attendance 68%"; 30 of 40 is exactly 75 and is not flagged.
                if (agg != null && agg.total > 0) { val pct = (agg.present * 100.0) / agg.total; if (pct < 75) add("Attendance ${"%.0f".format(pct)}%") }
            }
            // Class and stream names are joined with a space, and an id with no matching name is
            // dropped; a student with no attendance record or zero total gets 0.0 percent but no
            // attendance issue.
            ReadinessRow(s.id, s.rollNo, s.studentName, listOfNotNull(s.classId?.let(classNames::get), s.streamId?.let(streamNames::get)).joinToString(" "), issues,
                attByStudent[s.id]?.takeIf { it.total > 0 }?.let { it.present * 100.0 / it.total } ?: 0.0,
                DOC_COLUMNS.count { !it.get(docsByStudent[s.id]) })
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun exportCsv(context: Context, uri: Uri, showOnlyIssues: Boolean) {
        // With showOnlyIssues false, every row passes; with it true, only rows with at least one
        // issue do.
        val list = rows.value.filter { !showOnlyIssues || it.issues.isNotEmpty() }
        // If the resolver returns no stream, nothing is written and no error is raised; use closes
        // the writer and the stream in order.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(arrayOf("RollNo", "Name", "ClassStream", "Issues"))
                // A row without issues is written as "Ready".
                list.forEach { r -> w.writeNext(arrayOf(r.rollNo, r.name, r.classStream, r.issues.joinToString("; ").ifBlank { "Ready" })) }
            }
        }
    }

    fun exportPdf(context: Context, showOnlyIssues: Boolean) {
        // Column widths in characters; each cell is cut to width minus one, so columns stay
        // separated, e.g. a 30-character name keeps 23.
        val widths = intArrayOf(8, 24, 14, 60)
        val list = rows.value.filter { !showOnlyIssues || it.issues.isNotEmpty() }
        val header = pdfRow(widths, listOf("Roll", "Name", "Class/Stream", "Issues"))
        // Trimming the padded header gives 8+24+14+6 = 52 dashes.
        val rule = "-".repeat(header.trimEnd().length)
        val body = list.joinToString("\n") { r -> pdfRow(widths, listOf(r.rollNo, r.name, r.classStream, r.issues.joinToString(", ").ifBlank { "Ready" })) }
        val textContent = "BOARD EXAM READINESS — +2 SECOND YEAR\nTotal: ${list.size}\n\n$header\n$rule\n$body"
        PdfExporter.exportAndShare(context, "board_exam_readiness", textContent, true)
    }

    // Truncates each cell to its column width minus one and pads it to a fixed-width column
    private fun pdfRow(widths: IntArray, cells: List<String>) = cells.mapIndexed { i, v -> v.take(widths[i] - 1).padEnd(widths[i]) }.joinToString("")
}
