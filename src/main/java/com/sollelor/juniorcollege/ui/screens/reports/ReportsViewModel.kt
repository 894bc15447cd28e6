/*
 * Builds the reports screen's state and its CSV and PDF exports over active students. Student,
 * class, stream and subject data are turned into StateFlows; the class and stream filters and the
 * column selection are MutableStateFlows that the UI changes through setter and toggle methods.
 * The filtered students list feeds both export methods, while the statistics PDF always uses every
 * active student together with the per-stream subject tables. The export methods read the current
 * `.value` snapshots, so they only see data the flows have already loaded.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.CsvRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.StudentReportColumns
import com.sollelor.juniorcollege.util.StudentStats
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReportsViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    private val csvRepository: CsvRepository,
    examModuleRepository: ExamModuleRepository
) : ViewModel() {

    /** All active students — stats are always computed over these. */
    val allActive = studentRepository.observeAllActive()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Class names are used for the column lookups, the PDF filter label and the class names in the
     * statistics tables.
     */
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Student-list filters (optional). */
    private val classFilter = MutableStateFlow<Long?>(null)
    /**
     * Read-only view of the filter; changes go through setClassFilter.
     */
    val selectedClassId: StateFlow<Long?> = classFilter

    private val streamFilter = MutableStateFlow<Long?>(null)
    val selectedStreamId: StateFlow<Long?> = streamFilter

    /** Filtered list for the student report + column export. */
    val students = combine(studentRepository.observeAllActive(), classFilter, streamFilter) { all, classId, streamId ->
        all.filter { s ->
            (classId == null || s.classId == classId) &&
                (streamId == null || s.streamId == streamId)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val batches = masterRepository.batches()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * Sections, courses and academic years are only read through .value in lookups(), never
     * collected by the UI, so they start eagerly to have data ready before the first export.
     */
    private val sections = masterRepository.sections()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val courses = masterRepository.courses()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val academicYears = masterRepository.academicYears()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // ── Column export ─────────────────────────────────────────────────────
    val availableColumns = StudentReportColumns.ALL
    private val _selectedColumns = MutableStateFlow(StudentReportColumns.DEFAULT_SELECTED)
    val selectedColumns: StateFlow<Set<String>> = _selectedColumns

    /**
     * Replaces the set instead of mutating it, so the StateFlow sees a new value and emits; a
     * present id is removed, an absent one is added.
     */
    fun toggleColumn(id: String) {
        _selectedColumns.value = if (id in _selectedColumns.value)
            _selectedColumns.value - id else _selectedColumns.value + id
    }

    /**
     * Maps id to display name from the current snapshots; a flow that has not loaded yet gives an
     * empty map, so lookups by id find nothing.
     */
    fun lookups() = StudentReportColumns.Lookups(
        classes = classes.value.associate { it.id to it.name },
        streams = streams.value.associate { it.id to it.name },
        batches = batches.value.associate { it.id to it.name },
        sections = sections.value.associate { it.id to it.name },
        courses = courses.value.associate { it.id to it.name },
        academicYears = academicYears.value.associate { it.id to it.label }
    )

    /**
     * Multi-subject table for ONE stream, built from the student-subject rows of the
     * exam module repository.
     */
    data class SubjectTable(
        val streamId: Long,
        val streamName: String,
        val matrix: StudentStats.Matrix,
        /** subject display name -> subject id. */
        val subjectIdByName: Map<String, Long>
    )

    /** A "subject-wise" table for every science/commerce stream that has at least one subject. */
    val subjectTables: StateFlow<List<SubjectTable>> = combine(
        studentRepository.observeAllActive(),
        examModuleRepository.observeSubjects(),
        masterRepository.classes(),
        masterRepository.allStreams()
    ) { students, subjects, classRows, streamRows ->
        // Subject ids per student.
        val bySubject = examModuleRepository.allStudentSubjects()
            .groupBy({ it.studentId }, { it.subjectId })
            .mapValues { it.value.toSet() }
        // The student-subject rows are read once per emission of the four combined flows, so a
        // change to those rows alone does not rebuild the tables.
        val className = classRows.associate { it.id to it.name }
        // Streams are ordered by name descending, so a stream named Science comes before one named
        // Commerce in the output.
        streamRows
            .sortedByDescending { it.name }
            .mapNotNull { stream ->
                val key = when { stream.name.contains("science", true) -> "SCIENCE"
                                 stream.name.contains("commerce", true) -> "COMMERCE"
                                 else -> return@mapNotNull null }
                val subs = subjects.filter { it.stream == key }.sortedBy { it.sortOrder }
                if (subs.isEmpty()) return@mapNotNull null
                // Only students in this stream are counted, with subject columns in sortOrder.
                val matrix = StudentStats.bySubject(
                    students.filter { it.streamId == stream.id },
                    className,
                    subs.map { it.id to it.name },
                    bySubject
                )
                SubjectTable(stream.id, stream.name, matrix, subs.associate { it.name to it.id })
            }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // ── Actions ───────────────────────────────────────────────────────────
    fun setClassFilter(id: Long?) { classFilter.value = id }
    fun setStreamFilter(id: Long?) { streamFilter.value = id }

    /**
     * The column set is captured before launching, while the student list is read inside the
     * coroutine when the export runs.
     */
    fun exportCsv(uri: Uri) {
        val ids = _selectedColumns.value
        viewModelScope.launch {
            csvRepository.exportStudentsColumns(uri, students.value, ids)
        }
    }

    fun exportPdf(context: Context) {
        // Columns come back in their defined order; with none selected nothing is exported.
        val cols = StudentReportColumns.selectedInOrder(_selectedColumns.value)
        if (cols.isEmpty()) return
        val l = lookups()
        val classById = classes.value.associate { it.id to it.name }
        // Roll numbers are left-padded with zeros to six characters so "7" (000007) sorts before
        // "12" (000012); equal rolls fall back to name.
        val rows = students.value.sortedWith(
            compareBy({ it.rollNo.padStart(6, '0') }, { it.studentName })
        )
        // Size each column to its content (header + longest value), then shrink proportionally
        // (never below 6 chars) when the total exceeds the row budget.
        val maxW = 130
        // Width is the longer of label and longest value plus 2, e.g. label "Name" (4) and longest
        // name 18 gives 20; with no rows only the label counts.
        val natural = cols.map { c -> max(c.label.length, rows.maxOfOrNull { c.value(it, l).length } ?: 0) + 2 }
        val total = natural.sum().coerceAtLeast(1)
        // Scales widths by maxW/total with integer division, e.g. [20, 100, 40] totalling 160
        // becomes [16, 81, 32]; the 6-character floor can push the sum back above 130.
        val w = if (total <= maxW) natural
                else natural.map { (it * maxW / total).coerceAtLeast(6) }
        // Each cell keeps at most w-1 characters and is padded to w, leaving at least one space
        // between columns.
        fun row(cells: List<String>) =
            cells.mapIndexed { i, v -> v.take(w[i] - 1).padEnd(w[i]) }.joinToString("")
        val streamById = streams.value.associate { it.id to it.name }
        // An id whose name is missing from the snapshot still adds the separator, followed by an
        // empty name.
        val filterLabel = buildString {
            classFilter.value?.let { append("  —  ").append(classById[it] ?: "") }
            streamFilter.value?.let { append("  —  ").append(streamById[it] ?: "") }
        }
        val body = buildString {
            appendLine("STUDENT LIST$filterLabel")
            appendLine("Total: ${rows.size}")
            appendLine()
            val header = row(cols.map { it.label })
            appendLine(header)
            // The rule matches the header without its trailing padding.
            appendLine("-".repeat(header.trimEnd().length))
            append(rows.joinToString("\n") { s -> row(cols.map { it.value(s, l) }) })
        }
        PdfExporter.exportAndShare(context, "student_list", body, wide = true)
    }

    /**
     * Statistics cover all active students and ignore the class and stream filters.
     */
    fun exportStatsPdf(context: Context) = PdfExporter.exportAndShare(
        context, "student_statistics",
        StringBuilder().apply {
            val classById = classes.value.associate { it.id to it.name }
            val batchById = batches.value.associate { it.id to it.name }
            val all = allActive.value
            val title = "STUDENT STATISTICS  —  active students: ${all.size}"
            appendLine(title); appendLine()
            append(StudentStats.toText("CLASS-WISE BY GENDER", StudentStats.byGender(all, classById)))
            appendLine()
            append(StudentStats.toText("CLASS-WISE BY CASTE", StudentStats.byCaste(all, classById)))
            appendLine()
            append(StudentStats.toText("HOSTEL - BATCH-WISE BOYS/GIRLS", StudentStats.hostelByBatch(all, batchById)))
            // One table per science/commerce stream that has subjects.
            subjectTables.value.forEach { table ->
                appendLine()
                // The tables come from the current subjectTables value, which is empty until that
                // flow has been collected.
                append(StudentStats.toText(
                    "SUBJECT-WISE CLASS-WISE - ${table.streamName.uppercase()}", table.matrix))
            }
        }.toString()
    )
}
