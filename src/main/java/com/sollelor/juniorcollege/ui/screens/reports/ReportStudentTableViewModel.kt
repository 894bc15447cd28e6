/*
 * Active students are filtered by subject, stream, class, batch, hosteller status, gender and
 * caste, sorted by roll number, and exposed as a StateFlow. Both exports read the latest value of
 * that flow and write the same columns, adding the extra column only when filter.extraCol is not
 * NONE. CSV goes to a caller-supplied Uri, while PDF text is laid out in fixed-width columns and
 * passed to PdfExporter.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.opencsv.CSVWriter
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import java.io.OutputStreamWriter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class ReportStudentTableViewModel(
    studentRepository: StudentRepository,
    val filter: ReportTableFilter,
    examModuleRepository: ExamModuleRepository
) : ViewModel() {

    /**
     * The upstream runs only while subscribed, stopping 5 seconds after the last subscriber
     * leaves, and the initial value is an empty list.
     */
    val rows: StateFlow<List<StudentEntity>> = flow {
        // Subject membership is looked up again on every emission of active students, so both
        // lists stay current together.
        studentRepository.observeAllActive().collect { all ->
            val subjectStudentIds = filter.subjectId?.let { sid ->
                examModuleRepository.studentIdsForSubject(sid).toSet()
            }
            val filtered = all.filter { s ->
                when {
                    // A null set means no subject filter. Each later branch is skipped when its
                    // filter field is unset.
                    subjectStudentIds != null && s.id !in subjectStudentIds -> false
                    filter.streamId != null && s.streamId != filter.streamId -> false
                    filter.classId != null && s.classId != filter.classId -> false
                    filter.batchId != null && s.batchId != filter.batchId -> false
                    filter.hostellerOnly && !s.isHosteller -> false
                    filter.gender != null && !genderMatches(s.gender, filter.gender) -> false
                    filter.caste != null && !casteMatches(s.caste, filter.caste) -> false
                    else -> true
                }
            }.sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
            emit(filtered)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Blank caste or room values show as "-" so the cell is never empty.
     */
    fun extraValue(s: StudentEntity): String = when (filter.extraCol) {
        ReportTableExtraCol.NONE -> ""
        ReportTableExtraCol.GENDER -> s.gender.name
        ReportTableExtraCol.CASTE -> s.caste.ifBlank { "-" }
        ReportTableExtraCol.HOSTEL_ROOM -> s.hostelRoom.ifBlank { "-" }
    }

    fun exportCsv(uri: Uri, context: Context, extraColLabel: String) {
        // Exports use only what has been collected so far, which is the empty initial list if
        // nothing has subscribed yet.
        val rowsV = rows.value
        // If no stream can be opened, nothing is written and no error is raised.
        context.contentResolver.openOutputStream(uri)?.use { os ->
            CSVWriter(OutputStreamWriter(os)).use { w ->
                val header = mutableListOf("SlNo", "RollNo", "Name", "FatherName", "MobileNo")
                if (filter.extraCol != ReportTableExtraCol.NONE) header.add(extraColLabel)
                w.writeNext(header.toTypedArray())
                // SlNo is the 1-based position in the sorted list.
                rowsV.forEachIndexed { i, s ->
                    val values = mutableListOf(
                        (i + 1).toString(), s.rollNo, s.studentName, s.fatherName, s.mobileNo1
                    )
                    if (filter.extraCol != ReportTableExtraCol.NONE) values.add(extraValue(s))
                    w.writeNext(values.toTypedArray())
                }
            }
        }
    }

    fun exportPdf(context: Context, title: String, extraColLabel: String) {
        val rowsV = rows.value
        val hasExtra = filter.extraCol != ReportTableExtraCol.NONE
        // widths[i] is read for each cell, so the cell count must equal the widths size.
        val widths = if (hasExtra) intArrayOf(5, 10, 26, 22, 12, 14) else intArrayOf(5, 10, 26, 22, 12)
        val headerCells = mutableListOf("Sl", "Roll", "Name", "Father Name", "Mobile")
        if (hasExtra) headerCells.add(extraColLabel)
        // Fixed-width columns: each cell is cut to leave one space, then padded to its width
        fun row(cells: List<String>): String = cells.mapIndexed { i, v ->
            v.take(widths[i] - 1).padEnd(widths[i])
        }.joinToString("")
        // With width 10, "ABCDEFGHIJKL" becomes "ABCDEFGHI " and "AB" becomes "AB" plus eight
        // spaces.
        val header = row(headerCells)
        // Trailing padding is dropped, so the dashes end at the last header text.
        val sep = "-".repeat(header.trimEnd().length)
        val body = rowsV.mapIndexed { i, s ->
            val cells = mutableListOf((i + 1).toString(), s.rollNo, s.studentName, s.fatherName, s.mobileNo1)
            if (hasExtra) cells.add(extraValue(s))
            row(cells)
        }.joinToString("\n")
        val text = "$title\nTotal: ${rowsV.size}\n\n$header\n$sep\n$body"
        PdfExporter.exportAndShare(context, "report_student_list", text, false)
    }
}
