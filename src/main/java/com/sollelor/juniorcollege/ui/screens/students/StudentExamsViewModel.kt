/*
 * Exposes one student's record, their subjects and the exam list as StateFlows kept in
 * viewModelScope, and runs exam adds and deletes through the repository in coroutines. The
 * progress report reads the current student snapshot and the repository's progress lines, groups
 * them by exam name and totals the marks per exam before exporting the text.
 */
package com.sollelor.juniorcollege.ui.screens.students

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * View model for one student's exams and progress report. The report export
 * aggregates all recorded marks for the student, grouped by exam.
 */
class StudentExamsViewModel(
    studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    val studentId: Long
) : ViewModel() {

    /**
     * Sharing stops 5 seconds after the last collector leaves. The initial value is null, so the
     * report prints "-" until a student has been emitted.
     */
    val student = studentRepository.observeById(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val subjects = examModuleRepository.observeSubjectsForStudent(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val exams = examModuleRepository.observeExams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun addExam(name: String, date: String) {
        viewModelScope.launch { examModuleRepository.addExam(name, date) }
    }

    fun deleteExam(examId: Long) {
        viewModelScope.launch { examModuleRepository.deleteExam(examId) }
    }

    /** Build and share the plain-text PDF progress report. */
    fun progressReport(context: Context) {
        viewModelScope.launch {
            // This takes a one-time snapshot. It stays null if nothing has collected the flow yet.
            val s = student.value
            val rows = examModuleRepository.progressLines(studentId)
            val body = buildString {
                appendLine("VIMTAS")
                appendLine("Progress Report")
                appendLine()
                appendLine("Student: ${s?.studentName ?: "-"}   Roll: ${s?.rollNo ?: "-"}")
                appendLine()
                if (rows.isEmpty()) {
                    appendLine("No exam marks recorded yet.")
                } else {
                    // groupBy keeps the order in which exam names first appear, and keeps each
                    // exam's lines in their original order.
                    rows.groupBy { it.examName }.forEach { (exam, lines) ->
                        appendLine(exam)
                        var got = 0.0
                        var max = 0.0
                        lines.forEach { l ->
                            val cell = if (l.isAbsent) "AB" else "${trimNum(l.marks)}/${trimNum(l.maxMarks)}"
                            appendLine("   ${l.subjectName}: $cell")
                            // An absent subject still adds its maximum but no marks, so it lowers
                            // the percentage. For example, 40/50 plus an absent 50 gives 40/100,
                            // which is 40.0%.
                            max += l.maxMarks
                            if (!l.isAbsent) got += l.marks
                        }
                        // This avoids dividing by zero when an exam's maximums add up to 0.
                        val pct = if (max > 0) (got * 100.0 / max) else 0.0
                        appendLine("   Total: ${trimNum(got)}/${trimNum(max)}   ${"%.1f".format(pct)}%")
                        appendLine()
                    }
                }
            }
            // trim drops the blank line that follows the last exam block.
            PdfExporter.exportAndShare(context, "progress_report", body.trim())
        }
    }
}
