/*
 * Backs the exam screens: it exposes live lists of exams, classes, batches and streams as state
 * flows, sends exam create, edit, delete and lock calls to the repository, and builds attendance,
 * practical-batch and year-report exports. Writes and exports run in viewModelScope and report
 * their outcome through message, which the screen shows and clears with clearMessage. Exports go
 * through export, which allows one at a time via busy and turns any exception into a message. The
 * exports read classes, streams and exams from each flow's current value, so those lists stay
 * empty until something has collected the flows.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.ExamEntity
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.AcademicSession
import com.sollelor.juniorcollege.util.ExamAttendanceSheet
import com.sollelor.juniorcollege.util.PdfExporter
import com.sollelor.juniorcollege.util.YearReport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey

/**
 * The Exam Section: exams (create, edit, delete), exam attendance sheets, practical batches and
 * full-year report cards.
 */
class ExamHubViewModel(
    private val examModuleRepository: ExamModuleRepository,
    private val masterRepository: MasterRepository,
    private val studentRepository: StudentRepository,
    private val attendanceRepository: AttendanceRepository,
) : ViewModel() {

    /** Live exams in their set order, then by date, then as created. */
    val exams = examModuleRepository.observeExams()
        .map { list -> list.filter { !it.isDeleted }.sortedWith(compareBy(ExamSortOrderKey, ExamDateKey, ExamIdKey)) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * WhileSubscribed(5_000) keeps the upstream running five seconds after the last collector
     * leaves, so a short gap between collectors, such as a configuration change, does not restart
     * the query.
     */
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val batches = masterRepository.batches()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * True while an export runs; export reads it to refuse a second export.
     */
    val busy = MutableStateFlow(false)
    /**
     * Last status or error text for the screen; null means nothing to show.
     */
    val message = MutableStateFlow<String?>(null)

    fun clearMessage() { message.value = null }

    fun createExam(form: NewExamForm) {
        viewModelScope.launch {
            examModuleRepository.createExam(
                form.name, form.date, form.maxMarks, form.classId, form.batchId, form.streamId,
                form.passPercent, form.graceMarks,
            )
            // Set only after createExam returns, so the message follows the write; it shows the
            // trimmed name.
            message.value = "Exam \"${form.name.trim()}\" created"
        }
    }

    fun updateExam(exam: ExamEntity) {
        viewModelScope.launch {
            examModuleRepository.updateExam(exam)
            message.value = "Exam \"${exam.name.trim()}\" saved"
        }
    }

    fun deleteExam(exam: ExamEntity) {
        viewModelScope.launch {
            examModuleRepository.deleteExam(exam.id)
            message.value = "Exam \"${exam.name}\" deleted"
        }
    }

    /** Locks (or unlocks) the exam's marks against edits by non-admins. */
    fun setLocked(exam: ExamEntity, locked: Boolean) {
        // Unlike the other writes, a lock change posts no message.
        viewModelScope.launch { examModuleRepository.setExamLocked(exam.id, locked) }
    }

    /**
     * Attendance / answer-book sheets for [exam]: one sheet per class, stream and subject, listing
     * the active students of the exam's class, batch and stream (and [streamId] when given) who take
     * that subject. A PDF opens in the viewer; [excel] makes an .xlsx with one tab per sheet.
     */
    fun exportAttendance(context: Context, exam: ExamEntity, streamId: Long?, excel: Boolean) = export {
        // Read once per export; a missing record falls back to a fixed college name when the doc
        // is built.
        val college = masterRepository.collegeDetails().first()
        // Keyed by the id as text so they match the string pairs the students are grouped by
        // below.
        val classNm = classes.value.associate { it.id.toString() to it.name }
        val streamNm = streams.value.associate { it.id.toString() to it.name }
        val subjects = examModuleRepository.getSubjects().filter { !it.isDeleted }.sortedWith(AttendanceSubjectOrderComparator())
        // Subject id to the ids of every student taking it.
        val takes = examModuleRepository.allStudentSubjects().groupBy({ it.subjectId }, { it.studentId })
        // A given streamId narrows to that stream in place of the exam's own stream.
        val students = studentRepository.filter(exam.classId, exam.batchId, null, streamId ?: exam.streamId, "ACTIVE").first()
        // A null class or stream id becomes an empty string, so such students form their own
        // group, and the name lookups for that key find nothing.
        val groups = students.groupBy { it.classId?.toString().orEmpty() to it.streamId?.toString().orEmpty() }
        // Groups run class then stream through the two comparators; schedule dates are fetched
        // only when the stream key parses as a number, otherwise every sheet in the group uses the
        // exam's own date.
        val sheets = groups.entries.sortedWith(ClassThenStreamDescendingComparator(AttendanceClassNameComparator(classNm), streamNm))
            .flatMap { (key, group) ->
                val dates = key.second.toLongOrNull()
                    ?.let { examModuleRepository.scheduleDates(exam.id, key.first.toLongOrNull(), it) }.orEmpty()
                // Missing names are dropped: class "XI" with stream "Science" gives "XI —
                // Science", a group with a blank stream key gives just "XI".
                val line = listOf(classNm[key.first], streamNm[key.second]).filterNotNull().joinToString(" — ")
                subjects.mapNotNull { sub ->
                    val ids = takes[sub.id].orEmpty().toSet()
                    // Roll order uses the three keys in turn, each later key only breaking ties of
                    // the earlier ones.
                    val list = group.filter { it.id in ids }.sortedWith(compareBy(RollNoAsIntKey, AttendanceRollNoKey, AttendanceStudentNameKey))
                    // A subject no one in the group takes yields no sheet.
                    if (list.isEmpty()) null else ExamAttendanceSheet.Sheet(
                        "$line ${sub.name}", line, sub.name, dates[sub.id] ?: exam.examDate,
                        YearReport.num(exam.maxMarks), list.map { ExamAttendanceSheet.Student(it.rollNo, it.studentName) },
                    )
                }
            }
        // Empty when no active student in the filtered set takes any live subject.
        if (sheets.isEmpty()) { message.value = "No students take a subject in this exam's class / stream"; return@export }
        val doc = ExamAttendanceSheet.Doc(college?.name ?: "Sample Junior College", exam.name, sheets)
        if (excel) {
            // A null URI means the file could not be built; the export stops with a message and
            // nothing is shared.
            val uri = attendanceXlsxUri(context, doc, "exam_attendance")
                ?: run { message.value = "Could not build the Excel file"; return@export }
            ExamAttendanceSheet.share(context, uri, XLSX, "${exam.name} attendance sheets")
        } else {
            val uri = attendancePdfUri(context, doc) ?: run { message.value = "Could not build the PDF"; return@export }
            PdfExporter.sharePdf(context, uri)
        }
    }

    /**
     * Practical batches: for every stream, each practical subject's students in roll order, split
     * into batches of [PRACTICAL_BATCH] — one sheet per batch.
     */
    fun exportPractical(context: Context, excel: Boolean) = export {
        val college = masterRepository.collegeDetails().first()
        val streamNm = streams.value.associate { it.id.toString() to it.name }
        // A name matches if, lowercased and split on spaces and '/', one word is in PRACTICAL, or
        // the whole name equals an entry ignoring case: "IT Practical" matches on the word "it",
        // "Information Technology" only on the whole-name test.
        val subjects = examModuleRepository.getSubjects()
            .filter { s -> !s.isDeleted && PRACTICAL.any { s.name.lowercase().split(" ", "/").contains(it) || s.name.equals(it, true) } }
            .sortedWith(PracticalSubjectOrderComparator())
        val takes = examModuleRepository.allStudentSubjects().groupBy({ it.subjectId }, { it.studentId })
        // Every active student across all classes, dropping those with no stream.
        val byStream = studentRepository.filter(null, null, null, null, "ACTIVE").first()
            .filter { it.streamId != null }.groupBy { it.streamId.toString() }
        val sheets = byStream.entries.sortedWith(PracticalStreamDescendingComparator(streamNm)).flatMap { (sid, group) ->
            subjects.flatMap { sub ->
                val ids = takes[sub.id].orEmpty().toSet()
                // chunked splits the roll-ordered list, e.g. 70 students give batches of 32, 32
                // and 6 named B1, B2, B3; date and max-marks cells stay blank.
                group.filter { it.id in ids }.sortedWith(compareBy(RollNoAsIntKey, PracticalRollNoKey, PracticalStudentNameKey))
                    .chunked(PRACTICAL_BATCH).mapIndexed { i, batch ->
                        ExamAttendanceSheet.Sheet(
                            "${sub.name} B${i + 1}", "${streamNm[sid].orEmpty()} — Practical Batch ${i + 1}",
                            "${sub.name} (Practical)", "", "",
                            batch.map { ExamAttendanceSheet.Student(it.rollNo, it.studentName) },
                        )
                    }
            }
        }
        // Empty when no active streamed student takes a matching subject.
        if (sheets.isEmpty()) { message.value = "No students take a practical subject"; return@export }
        val doc = ExamAttendanceSheet.Doc(college?.name ?: "Sample Junior College", "Practical Examination", sheets)
        if (excel) {
            val uri = practicalXlsxUri(context, doc) ?: run { message.value = "Could not build the Excel file"; return@export }
            ExamAttendanceSheet.share(context, uri, XLSX, "Practical batches")
        } else {
            val uri = practicalPdfUri(context, doc) ?: run { message.value = "Could not build the PDF"; return@export }
            PdfExporter.sharePdf(context, uri)
        }
    }

    /** Whole-year report cards ([YearReport]) for the class + stream's active students. */
    fun exportYearReports(context: Context, classId: Long, streamId: Long) = export {
        // Locale.US keeps the date digits ASCII whatever the device locale.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val className = classes.value.firstOrNull { it.id == classId }?.name.orEmpty()
        val streamName = streams.value.firstOrNull { it.id == streamId }?.name.orEmpty()
        val years = masterRepository.academicYears().first().associate { it.id to it.label }
        val start = YearReport.sessionStartYear(today)
        val students = studentRepository.filter(classId, null, null, streamId, "ACTIVE").first()
        // Stops before any marks are read when the class and stream have no active students.
        if (students.isEmpty()) { message.value = "No active students for that class / stream"; return@export }
        // An exam with no class or stream applies to every class or stream, so it is kept here.
        val exams = exams.value.filter { (it.classId == null || it.classId == classId) && (it.streamId == null || it.streamId == streamId) }
        // Exam id to each student's mark lines for that exam, one repository call per exam.
        val marks = exams.associate { e ->
            e.id to examModuleRepository.getExamMarkLines(e.id).groupBy({ it.studentId }) {
                YearReport.Mark(it.subjectName, it.marks, it.maxMarks, it.isAbsent)
            }
        }
        // One working-day count up to today, shared by every student's row.
        val working = attendanceRepository.workingDaysUpTo(today)
        val rows = students.map { s ->
            val session = s.academicYearId?.let { years[it] }?.let { AcademicSession.forStudent(it, className) }
                ?: "$start-${((start + 1) % 100).toString().padStart(2, '0')}"
            YearReport.Student(s.id, s.studentName, s.rollNo, s.fatherName, s.dob, s.photoUri, session,
                working, attendanceRepository.presentDaysUpTo(s.id, today))
        }
        // Subject order keyed by lowercased name; with duplicate names the last one read wins.
        val order = examModuleRepository.getSubjects().associate { it.name.lowercase() to it.sortOrder }
        // The label is trimmed so a blank class or stream name leaves no stray space.
        val cards = YearReport.build(rows, "$className $streamName".trim(),
            exams.map { YearReport.Exam(it.id, it.name, it.passPercent, it.graceMarks) }, marks, order)
        val uri = yearReportCardsUri(context, masterRepository.collegeDetails().first(), cards)
            ?: run { message.value = "Could not build the PDF"; return@export }
        PdfExporter.sharePdf(context, uri)
    }

    /** Runs one export at a time, with [busy] set while it works. */
    private fun export(block: suspend () -> Unit) {
        // Checked before launching, so a tap while an export runs does nothing.
        if (busy.value) return
        viewModelScope.launch {
            busy.value = true
            // The finally clears busy on every path, including a block's early return@export and a
            // thrown exception.
            try { block() } catch (e: Exception) { message.value = e.message ?: "Export failed" } finally { busy.value = false }
        }
    }

    private companion object {
        /**
         * MIME type of an .xlsx workbook, used when sharing Excel exports.
         */
        const val XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        /**
         * Students per practical batch sheet.
         */
        const val PRACTICAL_BATCH = 32
        /**
         * Compared as whole words or whole names, so "it" does not match inside longer words.
         */
        val PRACTICAL = listOf("physics", "chemistry", "biology", "botany", "zoology", "it", "information technology")
    }
}
