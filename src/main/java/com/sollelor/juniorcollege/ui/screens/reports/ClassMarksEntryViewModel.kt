/*
 * Runs a marks-entry grid for one exam, class, stream and subject at a time. Each setter stores
 * its selection and calls load, which cancels any earlier load and reads the students taking the
 * subject, their existing marks and the roll order. From these it builds the rows, the editable
 * inputs and a baseline copy. Edits go through updateRow, and save writes only rows that differ
 * from the baseline, then records one audit entry. Lock state, the default max and user messages
 * are kept in separate state flows.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.YearLock
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ClassMarksEntryViewModel(
    private val studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    masterRepository: MasterRepository,
    private val auditRepository: AuditRepository,
    private val actorName: String,
) : ViewModel() {

    /**
     * These lookup lists start empty and stay subscribed for 5 seconds after the last collector
     * leaves. Until they emit, the name lookups in load and save use their fallback text.
     */
    val exams = examModuleRepository.observeExams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** All classes. */
    val classes = masterRepository.classes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<ClassEntity>())
    val streams = masterRepository.allStreams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<StreamEntity>())
    val allSubjects = examModuleRepository.observeSubjects().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<SubjectEntity>())

    /**
     * Assigning these directly does not reload; only the setters below call load.
     */
    val examId = MutableStateFlow<Long?>(null)
    val classId = MutableStateFlow<Long?>(null)
    val streamId = MutableStateFlow<Long?>(null)
    val subjectId = MutableStateFlow<Long?>(null)

    private val _rows = MutableStateFlow<List<GridRow>>(emptyList())
    val rows: StateFlow<List<GridRow>> = _rows

    /** Per-student editable values. */
    val inputs = MutableStateFlow<Map<Long, GridInput>>(emptyMap())

    val message = MutableStateFlow<String?>(null)
    fun clearMessage() { message.value = null }

    /** Default max used for newly entered rows, taken from the exam. */
    val defaultMax = MutableStateFlow("100")
    /**
     * True when the exam is flagged locked or its year is locked; save refuses to run while this
     * is set.
     */
    val locked = MutableStateFlow(false)
    /** True when the exam's year is locked. */
    val yearLocked = MutableStateFlow(false)
    /** When set, the chosen class differs from the exam's class -
     *  display only, never auto-switches. */
    val otherClass = MutableStateFlow<String?>(null)
    /**
     * Holds the running load so a newer selection can cancel it before it writes rows or inputs.
     */
    private var loadJob: Job? = null
    /**
     * Baseline from the last load or save; save compares each input against it to decide what to
     * write.
     */
    private var loaded: Map<Long, GridInput> = emptyMap()

    /** Re-load only when the exam/class/stream/subject selection
     *  changes; roster and marks flows are not observed. */
    fun setExam(id: Long?) {
        examId.value = id
        // Refresh the lock state from the exam itself, then reload.
        viewModelScope.launch {
            // When id is null, e stays null, so both lock flags come from YearLock.locked(null)
            // alone.
            val e = id?.let { examModuleRepository.getExam(it) }
            // A newer exam selection owns the state; this lookup is outdated.
            if (examId.value != id) return@launch
            yearLocked.value = YearLock.locked(e?.examDate)
            locked.value = e?.locked == true || yearLocked.value
            if (e != null) {
                // Setting this before load makes the exam's max the fallback for students who have
                // no stored mark.
                defaultMax.value = numStr(e.maxMarks)
                // A set exam implies its class and stream.
                e.classId?.let { classId.value = it }
                e.streamId?.let { streamId.value = it }
            }
            load()
        }
    }
    fun setClass(id: Long?) { classId.value = id; load() }
    /**
     * Clearing the subject makes load take the empty branch until a subject is chosen again.
     */
    fun setStream(id: Long?) { streamId.value = id; subjectId.value = null; load() }
    fun setSubject(id: Long?) { subjectId.value = id; load() }

    /**
     * A student missing from the map starts from a default GridInput(), and the map is replaced as
     * a whole so collectors see a new value.
     */
    fun updateRow(studentId: Long, transform: (GridInput) -> GridInput) {
        val current = inputs.value[studentId] ?: GridInput()
        inputs.value = inputs.value + (studentId to transform(current))
    }

    private fun load() {
        val e = examId.value; val c = classId.value; val s = streamId.value; val sub = subjectId.value
        loadJob?.cancel()
        // Flag (never move) a class that differs from the exam's
        // own class: visible, not blocked.
        otherClass.value = exams.value.find { it.id == e }?.classId
            ?.takeIf { c != null && it != c }
            ?.let { exCid -> classes.value.find { it.id == exCid }?.name ?: "another class" }
        if (e == null || c == null || s == null || sub == null) {
            // Clearing the inputs along with the baseline means a later save has nothing to write.
            _rows.value = emptyList(); inputs.value = emptyMap(); loaded = emptyMap(); return
        }
        loadJob = viewModelScope.launch {
            // Only students taking this subject appear.
            val takers = examModuleRepository.studentIdsForSubject(sub).toSet()
            // Only the first roster emission is used, so later roster changes do not refresh the
            // grid.
            val students = studentRepository.filter(c, null, null, s, "ACTIVE").first()
                .filter { it.id in takers }.sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
            val existing = examModuleRepository.marksForExamSubject(e, sub).associateBy { it.studentId }
            // A blank roll number is shown as "-".
            _rows.value = students.map { GridRow(it.id, it.rollNo.ifBlank { "-" }, it.studentName) }
            // A non-numeric default such as "abc" falls back to 100.0.
            val fallbackMax = defaultMax.value.toDoubleOrNull() ?: 100.0
            inputs.value = students.associate { st ->
                val m = existing[st.id]
                // An absent student shows empty marks with absent set, so the grid never shows the
                // stored 0.
                st.id to GridInput(
                    marks = if (m != null && !m.isAbsent) numStr(m.marks) else "",
                    max = numStr(m?.maxMarks ?: fallbackMax),
                    absent = m?.isAbsent ?: false,
                )
            }
            // The baseline matches what was just loaded, so an immediate save reports "Nothing
            // changed".
            loaded = inputs.value
        }
    }

    /** Persist only entries that changed against the loaded snapshot,
     *  then write ONE audit line for the whole batch. */
    fun save() {
        // Class and stream are not checked here; only the exam and subject key the writes.
        val e = examId.value ?: return
        val sub = subjectId.value ?: return
        if (locked.value) { message.value = "This exam is locked"; return }
        // Blank and absent rows skip the number check, but one entry like "12a" blocks the whole
        // save.
        if (inputs.value.values.any { !it.absent && it.marks.isNotBlank() && it.marks.toDoubleOrNull() == null }) { message.value = "Marks must be numbers"; return }
        viewModelScope.launch {
            var saved = 0
            // A copy taken once, so edits made while saving are not mixed into this batch.
            val snapshot = inputs.value
            snapshot.forEach { (studentId, inp) ->
                val was = loaded[studentId] ?: GridInput()
                // Marks are trimmed before comparing, so " 45" against "45" counts as unchanged.
                if (inp.copy(marks = inp.marks.trim()) == was.copy(marks = was.marks.trim())) return@forEach
                val blank = !inp.absent && inp.marks.isBlank()
                val wasBlank = !was.absent && was.marks.isBlank()
                // A row that is still blank, for example with only its max edited, writes nothing.
                if (blank && wasBlank) return@forEach
                // Emptying a row that had a mark or absence removes the stored mark.
                if (blank) examModuleRepository.clearMark(studentId, e, sub)
                else examModuleRepository.saveMark(
                    studentId, e, sub,
                    marks = if (inp.absent) 0.0 else inp.marks.toDoubleOrNull() ?: 0.0,
                    maxMarks = inp.max.toDoubleOrNull() ?: 100.0,
                    isAbsent = inp.absent,
                )
                saved++
            }
            // The baseline becomes what was written, so a repeat save only picks up later edits.
            loaded = snapshot
            if (saved == 0) {
                message.value = "Nothing changed"
            } else {
                // Names come from the lookup lists at save time and use fallbacks if those lists
                // are still empty.
                val examName = exams.value.find { it.id == e }?.name ?: "exam"
                val className = classes.value.find { it.id == classId.value }?.name ?: "-"
                val streamName = streams.value.find { it.id == streamId.value }?.name ?: "-"
                val subjectName = allSubjects.value.find { it.id == sub }?.name ?: "-"
                auditRepository.record(
                    actorId = null, actorName = actorName, action = "MARKS_ENTRY",
                    details = "$examName · $className $streamName · $subjectName · $saved students",
                )
                message.value = "Saved $saved student(s)"
            }
        }
    }
}
