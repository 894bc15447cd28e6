/*
 * Drives a screen for entering one student's marks in one exam. The student, the class and stream
 * label and the subject list are streamed from repositories as state flows. The init block reads
 * the exam name, lock state and college details once, and loads the stored marks once into an
 * editable map keyed by subject id. The UI edits that map through update. Then save checks it,
 * writes one mark per entry, records an audit event and reports the outcome through savedMessage.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.YearLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StudentExamMarksViewModel(
    studentRepository: StudentRepository,
    private val examModuleRepository: ExamModuleRepository,
    masterRepository: MasterRepository,
    private val auditRepository: AuditRepository,
    private val actorName: String,
    private val studentId: Long,
    private val examId: Long
) : ViewModel() {

    val student = studentRepository.observeById(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Builds the header label from the names of the student's class and stream, looked up by id in
     * the master lists. A missing id or an unmatched name is dropped, so a student with only a
     * class shows just that name, and no student gives an empty string.
     */
    val classStream = combine(
        studentRepository.observeById(studentId),
        masterRepository.classes(),
        masterRepository.allStreams()
    ) { s: StudentEntity?, classes: List<ClassEntity>, streams: List<StreamEntity> ->
        if (s == null) ""
        else {
            val c = s.classId?.toLong()?.let { id -> classes.firstOrNull { it.id == id }?.name }
            val st = s.streamId?.toLong()?.let { id -> streams.firstOrNull { it.id == id }?.name }
            listOfNotNull(c, st).joinToString("  ")
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    val subjects: StateFlow<List<SubjectEntity>> =
        examModuleRepository.observeSubjectsForStudent(studentId)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val examName = MutableStateFlow("")
    /**
     * Entries are held as text so that partly typed values survive until save parses them.
     */
    val inputs = MutableStateFlow<Map<Long, MarkInput>>(emptyMap())
    val savedMessage = MutableStateFlow<String?>(null)
    val locked = MutableStateFlow(false)

    /**
     * Holds a name and address pair that init replaces half by half, keeping each half whose
     * stored value is null.
     */
    val college = MutableStateFlow("Sample College" to "Sample Town, Sample State")

    init {
        viewModelScope.launch {
            val exam = examModuleRepository.getExam(examId)
            examName.value = exam?.name ?: "Exam"
            // Locked either by the exam itself or by the academic year it falls in
            locked.value = (exam?.locked == true) ||
                    YearLock.locked(exam?.examDate)
            // Gives the max for any subject that has no stored mark yet.
            val defaultMax = exam?.maxMarks ?: 100.0

            masterRepository.collegeDetails().first()?.let {
                college.value = (it.name ?: college.value.first) to (it.address ?: college.value.second)
            }

            // Subjects are read once, so the inputs map is a snapshot; a subject without an entry
            // gets a default MarkInput on its first update. Entries typed before this load ends
            // are kept over the stored ones.
            val subs = examModuleRepository.observeSubjectsForStudent(studentId).first()
            val saved = examModuleRepository.observeMarks(studentId, examId).first()
                .associateBy { it.subjectId }
            inputs.value = subs.associate { s ->
                val mk = saved[s.id]
                s.id to MarkInput(
                    marks = if (mk != null && !mk.isAbsent) trimNum(mk.marks) else "",
                    max = trimNum(mk?.maxMarks ?: defaultMax),
                    absent = mk?.isAbsent ?: false
                )
            } + inputs.value
        }
    }

    /**
     * Falls back to a default MarkInput when the subject has no entry. It assigns a new map so
     * that collectors of inputs see the change.
     */
    fun update(subjectId: Long, transform: (MarkInput) -> MarkInput) {
        val cur = inputs.value[subjectId] ?: MarkInput()
        inputs.value = inputs.value + (subjectId to transform(cur))
    }

    fun save() {
        if (locked.value) { savedMessage.value = "This exam is locked"; return }
        // Only non-absent, non-blank entries are checked. For example, "4a" blocks the whole save,
        // while "" passes and is stored as 0.0.
        if (inputs.value.values.any { !it.absent && it.marks.isNotBlank() && it.marks.toDoubleOrNull() == null }) { savedMessage.value = "Marks must be numbers"; return }
        viewModelScope.launch {
            // An absent subject, or marks left blank, is saved as 0.0; the absent flag is what
            // separates the two cases.
            inputs.value.forEach { (subjectId, inp) ->
                val marks = if (inp.absent) 0.0 else inp.marks.toDoubleOrNull() ?: 0.0
                // An unparseable max falls back to 100.0, not to the exam's own max.
                val max = inp.max.toDoubleOrNull() ?: 100.0
                // Each subject is saved in its own call, and the audit record below is written
                // only after this loop finishes.
                examModuleRepository.saveMark(studentId, examId, subjectId, marks, max, inp.absent)
            }
            // student is shared only while subscribed, so its value can still be null here, and
            // "-" is used in that case.
            val name = student.value?.studentName ?: "-"
            auditRepository.record(
                null, actorName, "MARKS_ENTRY",
                "${examName.value} · $name · ${inputs.value.size} subjects"
            )
            savedMessage.value = "Marks saved"
        }
    }
    /**
     * Resets the message so the same one is not shown again.
     */
    fun clearMessage() { savedMessage.value = null }
}
