/*
 * Builds a per-student document checklist by joining active students with their document records,
 * sorted by roll number. It also holds two user choices: which document columns to show, and
 * whether to keep only students who are missing something. Both exporters read the current rows
 * and choices at call time. exportCsv writes CSV to a caller-chosen Uri inside a coroutine, while
 * exportPdf lays out fixed-width text and hands it to PdfExporter.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.repository.StudentDocumentsRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * All-students view of which documents/certificates each student has submitted.
 */
class CertificateReportViewModel(
    studentRepository: StudentRepository,
    documentsRepository: StudentDocumentsRepository
) : ViewModel() {

    /**
     * Starts as an empty list, and upstream collection stops five seconds after the last
     * subscriber leaves.
     */
    private val allActive = studentRepository.observeAllActive()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Re-emits whenever students or documents change. associateBy keeps only the last record per
     * studentId, and a student with no record gets null docs.
     */
    val rows = combine(allActive, documentsRepository.observeAll()) { students, docs ->
        val byStudent = docs.associateBy { it.studentId }
        // Sorted by RollNoAsIntKey, with RollNoKey breaking ties.
        students.sortedWith(compareBy(RollNoAsIntKey, RollNoKey)).map { CertRow(it, byStudent[it.id]) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Document columns to show (subset of DOC_COLUMNS). All selected by default. */
    private val _selectedColumns = MutableStateFlow(DOC_COLUMNS.map { it.id }.toSet())
    val selectedColumns: StateFlow<Set<String>> = _selectedColumns

    /** When true, hide students who are fully complete (show only those missing something). */
    private val _showOnlyDeficient = MutableStateFlow(false)
    val showOnlyDeficient: StateFlow<Boolean> = _showOnlyDeficient

    fun toggleColumn(id: String) {
        // Calling twice with the same id restores the set. An id absent from DOC_COLUMNS can be
        // added but never shows, since exports filter DOC_COLUMNS.
        _selectedColumns.value = if (id in _selectedColumns.value)
            _selectedColumns.value - id else _selectedColumns.value + id
    }

    fun setShowOnlyDeficient(v: Boolean) { _showOnlyDeficient.value = v }

    fun exportCsv(context: Context, uri: Uri) {
        viewModelScope.launch {
            // Filtering DOC_COLUMNS instead of the set keeps columns in DOC_COLUMNS order,
            // whatever order they were toggled in.
            val cols = DOC_COLUMNS.filter { it.id in _selectedColumns.value }
            // Deficiency is judged against all DOC_COLUMNS, so a student missing only a hidden
            // document still appears, and the Missing cell names it.
            val list = rows.value.filter { !_showOnlyDeficient.value || it.missing(DOC_COLUMNS).isNotEmpty() }
            // If openOutputStream returns null, nothing is written and no error is reported.
            context.contentResolver.openOutputStream(uri)?.use { out ->
                CSVWriter(OutputStreamWriter(out)).use { w ->
                    w.writeNext((listOf("RollNo", "AdmissionNo", "StudentName") +
                        cols.map { it.label } + listOf("Missing", "Status")).toTypedArray())
                    // Each row holds the student fields, a Yes/No per selected column, the missing
                    // labels joined by "; ", and the status text.
                    list.forEach { r ->
                        w.writeNext((listOf(
                            r.student.rollNo, r.student.admissionNo, r.student.studentName
                        ) + cols.map { if (it.get(r.docs)) "Yes" else "No" } +
                            listOf(r.missing(DOC_COLUMNS).joinToString("; ") { d -> d.label },
                                r.statusText())).toTypedArray())
                    }
                }
            }
            // Output stream auto-closed by .use{}
        }
    }

    fun exportPdf(context: Context) {
        val cols = DOC_COLUMNS.filter { it.id in _selectedColumns.value }
        val list = rows.value.filter { !showOnlyDeficient.value || it.missing(DOC_COLUMNS).isNotEmpty() }
        // column widths: Roll(10) Name(24) + N docs + Missing(30) Status(45)
        val w = intArrayOf(10, 24) + cols.map { 14 }.toIntArray() + intArrayOf(30, 45)
        // Each cell is cut to width-1 characters and then padded to the full width, which leaves
        // at least one space between columns. For example, at width 10, "1234567890AB" becomes
        // "123456789 ".
        fun row(vals: List<String>) = vals.mapIndexed { i, v -> v.take(w[i] - 1).padEnd(w[i]) }.joinToString("")
        val headerRow = row(listOf("Roll", "Name") + cols.map { it.label } + listOf("Missing", "Status"))
        // trimEnd drops the Status column's trailing padding, so the dashes stop at the last
        // header character.
        val rule = "-".repeat(headerRow.trimEnd().length)
        val body = list.joinToString("\n") { r ->
            row(
                listOf(r.student.rollNo, r.student.studentName) +
                    cols.map { if (it.get(r.docs)) "Y" else "N" } +
                    listOf(r.missing(DOC_COLUMNS).joinToString(", ") { it.label }, r.statusText())
            )
        }
        // Total counts the rows left after the deficiency filter.
        val text = "CERTIFICATE / ADMISSION DOCUMENTS REPORT\nTotal: ${list.size}\n\n" +
            headerRow + "\n" + rule + "\n" + body
        PdfExporter.exportAndShare(context, "certificate_report", text, true)
    }
}
