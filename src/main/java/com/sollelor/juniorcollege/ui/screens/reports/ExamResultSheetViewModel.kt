/*
 * Builds an exam result sheet, a ranked list and a batch of report cards from the marks entered
 * for one exam, class and stream. Each setter stores a selection and calls maybeLoad, which
 * cancels any earlier load and publishes a fresh ResultSheet once all three ids are set. rankList
 * and reportCardsPdf each read the same selections and query students and mark lines again, then
 * render and share a file. All three paths share the loading flag, and rankList reports problems
 * through message.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.util.RankList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.DocPdf
import com.sollelor.juniorcollege.util.PdfExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * Backend for [ExamResultSheetScreen]: one table of every student's marks for an exam
 * (per subject), plus total / percentage / result — built live from the entered marks.
 */
class ExamResultSheetViewModel(
    private val studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    private val masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream query alive for five seconds after the last
     * collector leaves, and the value stays the empty list until something collects it.
     */
    val exams = examModuleRepository.observeExams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Writing these flows directly does not reload the sheet, so the setters below are the way to
     * change a selection and refresh.
     */
    val examId = MutableStateFlow<Long?>(null)
    val classId = MutableStateFlow<Long?>(null)
    val streamId = MutableStateFlow<Long?>(null)

    private val _sheet = MutableStateFlow<ResultSheet?>(null)
    val sheet: StateFlow<ResultSheet?> = _sheet
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    /**
     * Holds the most recent sheet load so that a newer selection can cancel a stale one before it
     * publishes.
     */
    private var loadJob: Job? = null

    /**
     * Each setter writes its value first, because maybeLoad reads all three flows to decide
     * whether to load or clear.
     */
    fun setExam(id: Long?) { examId.value = id; maybeLoad() }
    fun setClass(id: Long?) { classId.value = id; maybeLoad() }
    fun setStream(id: Long?) { streamId.value = id; maybeLoad() }

    /**
     * Set only by rankList, when no marks exist or the PDF could not be built; the screen clears
     * it with clearMessage.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message
    fun clearMessage() { _message.value = null }

    /** Build a ranked list (every subject + total, merit order, division) and share as PDF or Excel. */
    fun rankList(context: android.content.Context, excel: Boolean) {
        // If any selection is missing, nothing is built and no message is shown.
        val examId = examId.value ?: return
        val classId = classId.value ?: return
        val streamId = streamId.value ?: return
        viewModelScope.launch {
            // The finally block resets loading on every exit, including return@launch and thrown
            // exceptions.
            _loading.value = true
            try {
                val exam = examModuleRepository.getExam(examId)
                val college = masterRepository.collegeDetails().first()?.name ?: "Sample College"
                // Only students passed the "ACTIVE" filter are included, ordered by RollNoAsIntKey
                // and then by RollNoKey for ties.
                val students = studentRepository.filter(classId, null, null, streamId, "ACTIVE")
                    .first().sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
                // Maps each student id to that student's mark lines; a student with no lines has
                // no key, so the lookup below falls back to an empty list.
                val lines = examModuleRepository.getExamMarkLines(examId).groupBy { it.studentId }
                // Maps each subject's lowercased RankList column label to its sortOrder, which is
                // passed to RankList.build with the marks.
                val subjOrder = examModuleRepository.getSubjects()
                    .associate { com.sollelor.juniorcollege.util.RankList.column(it.name).lowercase() to it.sortOrder }
                // If the exam is not found, a pass mark of 33.0 and no grace marks are used.
                val sheet = com.sollelor.juniorcollege.util.RankList.build(
                    students.map { s ->
                        com.sollelor.juniorcollege.util.RankList.Student(
                            s.rollNo, s.studentName,
                            (lines[s.id] ?: emptyList()).map {
                                com.sollelor.juniorcollege.util.RankList.Mark(it.subjectName, it.marks, it.maxMarks, it.isAbsent)
                            },
                        )
                    },
                    exam?.passPercent ?: 33.0,
                    exam?.graceMarks ?: 0.0,
                    subjOrder,
                )
                // Leaving here still runs the finally block, so loading is cleared.
                if (sheet.rows.isEmpty()) { _message.value = "No marks entered yet for this class"; return@launch }
                // Names come from the cached state values, so a class or stream whose flow has not
                // been collected yet is left out of the label.
                val clsName = classes.value.firstOrNull { it.id == classId }?.name
                val stName = streams.value.firstOrNull { it.id == streamId }?.name
                val cls = listOfNotNull(clsName, stName).joinToString(" ")
                // Every data row below follows this column order; with 5 subjects there are 3 + 5
                // + 3 = 11 columns.
                val headers = listOf("Rank", "Roll No", "Student Name") + sheet.columns + listOf("Total", "%", "Division")
                val data = sheet.rows.map { r ->
                    listOf(r.rank.toString(), r.rollNo, r.name) + r.cells + listOf(r.total, r.percent, r.division)
                }
                val title = "Rank List — ${exam?.name ?: "Exam"}"
                val subtitle = "$cls  ·  ${sheet.rows.size} students"

                if (!excel) {
                    val uri = withContext(Dispatchers.IO) {
                        // The PDF is written on the IO dispatcher; there is one weight per header,
                        // and index 2 is the left-aligned Student Name column.
                        com.sollelor.juniorcollege.util.DocPdf.table(
                            context,
                            com.sollelor.juniorcollege.util.DocPdf.TablePrint(
                                college, title, subtitle, headers, data,
                                weights = listOf(0.6f, 1.1f, 2.6f) + sheet.columns.map { 0.9f } + listOf(1.1f, 0.7f, 0.9f),
                                leftAligned = setOf(2), landscape = true,
                            ),
                            "rank_list",
                        )
                    }
                    // A null uri means the PDF was not produced, so the user is told instead of
                    // being shown a share sheet.
                    uri?.let { PdfExporter.sharePdf(context, it) }
                        ?: run { _message.value = "Could not build the PDF" }
                } else {
                    // Every column except index 2 (Student Name) is marked numeric, and widths has
                    // one entry per header in the same order.
                    val doc = com.sollelor.juniorcollege.util.SimpleXlsx.table(
                        name = "Rank list",
                        title = "$college — $title".uppercase(),
                        subtitle = subtitle, head = headers, rows = data,
                        widths = listOf(6.0, 12.0, 28.0) + sheet.columns.map { 9.0 } + listOf(11.0, 7.0, 10.0),
                        zebra = true, numericColumns = headers.indices.toSet() - 2,
                    )
                    // Only the file write is moved to IO; the workbook model is built on the
                    // coroutine's own dispatcher.
                    val uri = withContext(Dispatchers.IO) {
                        com.sollelor.juniorcollege.util.SimpleXlsx.writeShareable(context, listOf(doc), "rank_list")
                    }
                    // Shares the written file using the standard XLSX MIME type, with the rank
                    // list title as the label.
                    com.sollelor.juniorcollege.util.ExamAttendanceSheet.share(
                        context, uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", title,
                    )
                }
            } finally { _loading.value = false }
        }
    }

    /**
     * Print and share a report card for every scored student in the current class+stream
     * as a single PDF. Shares it once it is ready.
     *
     * Rank is within the class.
     */
    fun reportCardsPdf(context: android.content.Context) {
        // Same guard as rankList: with any selection missing, no cards are built.
        val examId = examId.value ?: return
        val classId = classId.value ?: return
        val streamId = streamId.value ?: return
        viewModelScope.launch {
            _loading.value = true
            try {
                val exam = examModuleRepository.getExam(examId)
                // The college record may be null, so the name and address fall back to sample text
                // below.
                val college = masterRepository.collegeDetails().first()
                val students = studentRepository.filter(classId, null, null, streamId, "ACTIVE")
                    .first().sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
                val lines = examModuleRepository.getExamMarkLines(examId).groupBy { it.studentId }
                val className = classes.value.firstOrNull { it.id == classId }?.name ?: ""
                val streamName = streams.value.firstOrNull { it.id == streamId }?.name ?: ""
                val pass = exam?.passPercent ?: 33.0
                val grace = exam?.graceMarks ?: 0.0

                // Students without mark lines get no card. Absent marks add nothing to tot, but
                // their maxMarks still count. Grace is capped so pct never exceeds 100: tot 180,
                // grace 5, max 300 gives min(185, 300) * 100 / 300 = 61.67.
                val calc = students.mapNotNull { s ->
                    val l = lines[s.id] ?: return@mapNotNull null
                    if (l.isEmpty()) return@mapNotNull null
                    val tot = l.filter { !it.isAbsent }.sumOf { it.marks }
                    val max = l.sumOf { it.maxMarks }
                    val pct = if (max > 0) minOf(tot + grace, max) * 100.0 / max else 0.0
                    Calc(s, l, tot, max, pct)
                }
                // If no student has marks, the coroutine ends with no PDF and no message.
                if (calc.isEmpty()) return@launch

                // Class rank: 1 = highest percentage.
                val rankOf = HashMap<Long, Int>()
                // sortedByDescending is stable, so equal percentages get consecutive ranks in roll
                // order rather than a shared rank: 72, 72, 60 become 1, 2, 3.
                calc.sortedByDescending { it.pct }.forEachIndexed { i, c -> rankOf[c.st.id] = i + 1 }

                // The pass check runs first. With pass 33, 59.9 gives Second and 30 gives Fail; if
                // pass were above 60, a score between 60 and pass would still be Fail.
                fun grade(p: Double) = when {
                    p < pass -> "Fail"
                    p >= 60 -> "First"
                    p >= 45 -> "Second"
                    p >= pass -> "Third"
                    else -> "Fail"
                }

                // trim removes the stray space when the class or stream name resolved to blank.
                val batch = DocPdf.ReportCardBatch(
                    collegeName = college?.name ?: "Sample College",
                    collegeAddress = college?.address ?: "Sample Town, Sample State",
                    examName = exam?.name ?: "Exam",
                    groupLabel = "$className $streamName".trim(),
                    cards = calc.map { c ->
                        val promo = if (c.pct >= pass) "Promoted" else "Detained"
                        // classSize counts only students who have marks, so it can be smaller than
                        // the roster.
                        DocPdf.ReportCard(
                            name = c.st.studentName, rollNo = c.st.rollNo,
                            className = "$className $streamName".trim(),
                            photoUri = c.st.photoUri,
                            subjects = c.ls.map { listOf(it.subjectName, if (it.isAbsent) "AB" else RankList.num(it.marks), RankList.num(it.maxMarks)) },
                            total = RankList.num(c.obtained), outOf = RankList.num(c.maxT),
                            percent = String.format("%.1f", c.pct),
                            division = grade(c.pct), result = promo,
                            rank = rankOf[c.st.id] ?: 0, classSize = calc.size,
                        )
                    },
                )
                // If no PDF uri is returned, nothing is shared and no message is set.
                val uri = DocPdf.reportCards(context, batch)
                if (uri != null) PdfExporter.sharePdf(context, uri)
            } finally { _loading.value = false }
        }
    }

    /**
     * Cancels the previous load before doing anything else, so an older result cannot overwrite a
     * newer selection.
     */
    fun maybeLoad() {
        val e = examId.value; val c = classId.value; val s = streamId.value
        val prev = loadJob; prev?.cancel()
        if (e == null || c == null || s == null) {
            // A load that is cancelled midway never reaches its own reset of loading, so the flag
            // is cleared here when that job was still running.
            if (prev?.isCompleted == false) _loading.value = false
            _sheet.value = null; return
        }
        // When this job replaces a cancelled one, it sets loading true straight away, so the flag
        // stays correct.
        loadJob = viewModelScope.launch {
            _loading.value = true
            val exam = examModuleRepository.getExam(e)
            val students = studentRepository.filter(c, null, null, s, "ACTIVE")
                .first().sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
            val lines = examModuleRepository.getExamMarkLines(e).groupBy { it.studentId }
            val clsName = classes.value.firstOrNull { it.id == c }?.name ?: ""
            val strName = streams.value.firstOrNull { it.id == s }?.name ?: ""
            val pass = exam?.passPercent ?: 33.0
            val grace = exam?.graceMarks ?: 0.0
            // Unlike the report cards, every active student gets a row; the l.isNotEmpty() flag
            // marks who has marks. Cells read "AB" or marks/max, for example "45/100".
            val rows = students.map { st ->
                val l = lines[st.id] ?: emptyList()
                val total = l.filter { !it.isAbsent }.sumOf { it.marks }
                val max = l.sumOf { it.maxMarks }
                ResultRow(
                    st.id,
                    st.rollNo.ifBlank { "-" },
                    st.studentName,
                    st.mobileNo1,
                    l.isNotEmpty(),
                    total, max,
                    l.map { it.subjectName to (if (it.isAbsent) "AB" else "${RankList.num(it.marks)}/${RankList.num(it.maxMarks)}") },
                    pass, grace,
                )
            }
            // Publishes the finished sheet; an exam that is not found is titled "Exam".
            _sheet.value = ResultSheet(exam?.name ?: "Exam", "$clsName $strName".trim(), rows)
            _loading.value = false
        }
    }
}
