/*
 * Builds a results summary for one exam, limited to the active students of a chosen class and
 * stream. Each setter stores its id and calls load. Once all three ids are set, load reads the
 * exam, the students and their mark lines. It computes per-student percentages through pctOf,
 * per-subject statistics, and changes against the exam that follows the selected one in the exams
 * list, then publishes an ExamAnalysis. A counter lets only the most recent load publish its
 * result or clear the loading flag.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sollelor.juniorcollege.data.local.dao.ExamMarkLine
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExamAnalysisViewModel(
    private val studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * load reads the current value of these three flows without collecting them, so the group name
     * and previous exam depend on what each last held; until an emission arrives that is an empty
     * list.
     */
    val exams = examModuleRepository.observeExams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val examId = MutableStateFlow<Long?>(null)
    val classId = MutableStateFlow<Long?>(null)
    val streamId = MutableStateFlow<Long?>(null)

    private val _analysis = MutableStateFlow<ExamAnalysis?>(null)
    val analysis: StateFlow<ExamAnalysis?> = _analysis
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading
    /**
     * Incremented by every load call; a running load compares its captured copy with this before
     * publishing, so results from superseded selections are dropped.
     */
    private var loadToken = 0

    fun setExam(id: Long?) { examId.value = id; load() }
    fun setClass(id: Long?) { classId.value = id; load() }
    fun setStream(id: Long?) { streamId.value = id; load() }

    /** Percentage of the total max marks obtained in non-absent lines, grace added and capped at the max; null when there are no lines or no max marks. */
    fun pctOf(lines: List<ExamMarkLine>, grace: Double): Double? {
        if (lines.isEmpty()) return null
        val max = lines.sumOf { it.maxMarks }
        if (max <= 0.0) return null
        // Absent lines still count toward max but add nothing to obtained, so they lower the
        // percentage.
        val obtained = lines.filter { !it.isAbsent }.sumOf { it.marks }
        // Two lines of 100 max with 150 obtained and grace 10 give 160 * 100 / 200 = 80.0; with
        // 195 obtained the sum 205 is capped at 200, giving 100.0.
        return ((obtained + grace).coerceAtMost(max)) * 100.0 / max
    }

    private fun load() {
        val token = ++loadToken
        val eid = examId.value
        val cid = classId.value
        val sid = streamId.value
        // Clearing here also matters because the token was already bumped, so any load still in
        // flight will not publish over this null.
        if (eid == null || cid == null || sid == null) {
            _analysis.value = null
            _loading.value = false
            return
        }
        viewModelScope.launch {
            _loading.value = true
            try {
                // A missing exam ends the job early; the finally block still clears loading, and
                // the earlier analysis stays as it was.
                val exam = examModuleRepository.getExam(eid) ?: return@launch
                val students = studentRepository.filter(cid, null, null, sid, "ACTIVE").first()
                val studentIds = students.map { it.id }.toSet()
                val allLines = examModuleRepository.getExamMarkLines(eid)
                    .filter { it.studentId in studentIds }
                val linesByStudent = allLines.groupBy { it.studentId }

                val pass = exam.passPercent
                val grace = exam.graceMarks
                // pct per student among those who have a percentage
                val rows = students.mapNotNull { s ->
                    val lines = linesByStudent[s.id].orEmpty()
                    // Students with no lines, or only zero max marks, are left out of rows, so
                    // entered can be smaller than classSize.
                    val pct = pctOf(lines, grace) ?: return@mapNotNull null
                    Triple(s, pct, pct >= pass)
                }

                // subject stats over non-absent lines with max marks
                val subjectStats = allLines
                    .filter { !it.isAbsent && it.maxMarks > 0 }
                    .groupBy { it.subjectName }
                    .map { (subject, ls) ->
                        val pcts = ls.map { it.marks * 100.0 / it.maxMarks }
                        // Each line counts on its own, without grace: percentages 40, 60 and 80
                        // with a pass mark of 50 give a passRate of 2 * 100 / 3 ≈ 66.7. The list
                        // is ordered by average, weakest subject first.
                        SubjectStat(
                            subject = subject,
                            appeared = ls.size,
                            avgPercent = pcts.average(),
                            passRate = pcts.count { it >= pass } * 100.0 / pcts.size,
                            topPercent = pcts.maxOrNull() ?: 0.0,
                        )
                    }.sortedBy { it.avgPercent }

                // vs previous exam (the next one in the exams list)
                val examsSorted = exams.value
                val idx = examsSorted.indexOfFirst { it.id == eid }
                // The comparison exam is the entry after the selected one in list order; there is
                // none when the selected exam is last or not in the list.
                val prevExam = if (idx >= 0) examsSorted.getOrNull(idx + 1) else null
                var improved = emptyList<ChangeRow>()
                var dropped = emptyList<ChangeRow>()
                if (prevExam != null) {
                    val prevLinesByStudent = examModuleRepository.getExamMarkLines(prevExam.id)
                        .filter { it.studentId in studentIds }
                        .groupBy { it.studentId }
                    // Only students with a current percentage are compared, and each exam applies
                    // its own grace marks.
                    val changes = rows.mapNotNull { (s, curPct, _) ->
                        val prevLines = prevLinesByStudent[s.id].orEmpty()
                        val prevPct = pctOf(prevLines, prevExam.graceMarks) ?: return@mapNotNull null
                        ChangeRow(s.rollNo, s.studentName, prevPct, curPct)
                    }
                    // At most five rows on each side, with the largest gains first and the largest
                    // falls first, using a threshold of 5 either way.
                    improved = changes.filter { it.delta >= 5 }.sortedByDescending { it.delta }.take(5)
                    dropped = changes.filter { it.delta <= -5 }.sortedBy { it.delta }.take(5)
                }

                // Checked after all repository reads, so a newer selection made during them wins.
                if (token != loadToken) return@launch
                _analysis.value = ExamAnalysis(
                    examName = exam.name,
                    group = (classes.value.firstOrNull { it.id == cid }?.name.orEmpty() +
                        " " + streams.value.firstOrNull { it.id == sid }?.name.orEmpty()).trim(),
                    previousExamName = prevExam?.name,
                    classSize = students.size,
                    entered = rows.size,
                    passed = rows.count { it.third },
                    avgPercent = if (rows.isEmpty()) 0.0 else rows.map { it.second }.average(),
                    highPercent = rows.maxOfOrNull { it.second } ?: 0.0,
                    lowPercent = rows.minOfOrNull { it.second } ?: 0.0,
                    toppers = rows.sortedByDescending { it.second }.take(5)
                        .map { TopperRow(it.first.rollNo, it.first.studentName, it.second) },
                    subjects = subjectStats,
                    improved = improved,
                    dropped = dropped,
                )
            } finally {
                // An older job finishing late must not clear the flag while a newer load is still
                // running.
                if (token == loadToken) _loading.value = false
            }
        }
    }
}
