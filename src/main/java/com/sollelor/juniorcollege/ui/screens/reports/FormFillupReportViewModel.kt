/*
 * Combines the active-student and class flows into one live list of students whose class name
 * contains "second" in any case, sorted by roll number. The list is a StateFlow that starts empty
 * and keeps collecting for five seconds after the last subscriber leaves. Both exports read its
 * current value, optionally keeping only students whose form fill-up is not done.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.OutputStreamWriter
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Lists the active students of "second" year classes for the board-exam form fill-up report. */
@HiltViewModel
class FormFillupReportViewModel @Inject constructor(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
) : ViewModel() {
    val rows: StateFlow<List<StudentEntity>> = combine(
        studentRepository.observeAllActive(),
        masterRepository.classes(),
    ) { students, classes ->
        val secondIds = classes.filter { it.name.contains("second", ignoreCase = true) }
            .map { it.id }.toSet()
        // Roll numbers are compared as numbers, so "2" sorts before "10".
        students.filter { it.classId in secondIds }.sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun exportCsv(context: Context, uri: Uri, showOnlyPending: Boolean) {
        // With showOnlyPending false the predicate is always true, so every row is kept; with
        // true, only rows whose formFillupDone is false remain.
        val list = rows.value.filter { !showOnlyPending || !it.formFillupDone }
        // If the resolver returns null for the URI, nothing is written and no error is raised.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            CSVWriter(OutputStreamWriter(out)).use { w ->
                w.writeNext(arrayOf("RollNo", "AdmissionNo", "StudentName", "BoardRollNumber", "FormFillupDone"))
                list.forEach {
                    w.writeNext(arrayOf(it.rollNo, it.admissionNo, it.studentName, it.boardRollNumber, if (it.formFillupDone) "Yes" else "No"))
                }
            }
        }
    }

    fun exportPdf(context: Context, showOnlyPending: Boolean) {
        val list = rows.value.filter { !showOnlyPending || !it.formFillupDone }
        val widths = intArrayOf(10, 30, 20, 13)
        // Each cell is cut to one less than its column width and then padded, so a 35-character
        // name becomes 29 characters plus a space and columns never touch.
        fun row(cells: List<String>) = cells.mapIndexed { i, c -> c.take(widths[i] - 1).padEnd(widths[i]) }.joinToString("")
        val header = row(listOf("Roll", "Name", "Board Roll No", "Form Fill-up"))
        // Trailing padding is dropped so the dashes end under the last visible header char:
        // 10+30+20+12 = 72.
        val rule = "-".repeat(header.trimEnd().length)
        val body = list.joinToString("\n") { s ->
            row(listOf(s.rollNo, s.studentName, s.boardRollNumber, if (s.formFillupDone) "Done" else "NOT DONE"))
        }
        // Total counts the filtered list, so with showOnlyPending it counts only the pending
        // students.
        val text = "BOARD EXAM FORM FILL-UP STATUS\nTotal: ${list.size}\n\n$header\n$rule\n$body"
        PdfExporter.exportAndShare(context, "form_fillup_report", text, false)
    }
}
