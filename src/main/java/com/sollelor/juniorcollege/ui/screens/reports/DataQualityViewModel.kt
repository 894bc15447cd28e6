package com.sollelor.juniorcollege.ui.screens.reports

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Missing-details check over the active students of a class and stream (0 = all): one group per
 * missing detail, and one line per student with everything that student lacks.
 */
class DataQualityViewModel(
    studentRepository: StudentRepository,
    private val masterRepository: MasterRepository,
    private val examModuleRepository: ExamModuleRepository,
) : ViewModel() {

    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** 0 means every class / every stream. */
    val classId = MutableStateFlow(0L)
    val streamId = MutableStateFlow(0L)

    /** Null until the first check has run. */
    val result: StateFlow<DqResult?> =
        combine(studentRepository.observeAllActive(), classId, streamId, ResultTripleBuilder())
            .map { FilteredBuild(this)(it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Blank, or only a filler such as "-", "NA", "N/A" or "nil" typed in place of the value. */
    fun blank(v: String?): Boolean {
        val t = v?.trim()?.trim('-', '.', '/')?.trim().orEmpty()
        return t.isEmpty() || t.uppercase() in setOf("NA", "N/A", "NIL", "NONE", "NULL")
    }

    suspend fun build(students: List<StudentEntity>): DqResult {
        val classNames = masterRepository.classes().first().associate { it.id to it.name }
        val streamNames = masterRepository.allStreams().first().associate { it.id to it.name }
        val subjectNames = examModuleRepository.getSubjects().associate { it.id to it.name }
        val subjectsOf = examModuleRepository.allStudentSubjects()
            .groupBy({ it.studentId }, { subjectNames[it.subjectId].orEmpty() })
        val checks: List<Pair<String, (StudentEntity) -> Boolean>> = listOf(
            "photo" to { s: StudentEntity -> s.photoUri.isNullOrBlank() },
            "contact number" to NoContactNumber(this),
            "date of birth" to BlankDob(this),
            "father's name" to BlankFatherName(this),
            "mother's name" to BlankMotherName(this),
            "address" to BlankAddress(this),
            "caste" to BlankCaste(this),
            "PEN" to BlankPenNo(this),
            "APAAR ID" to BlankApaarId(this),
            "roll number" to BlankRollNo(this),
            "session" to MissingAcademicYear,
            "class" to MissingClass,
            "stream" to MissingStream,
            "subjects" to NoSubjects(subjectsOf),
            "MIL subject" to NoMilSubject(subjectsOf),
        )
        val sorted = students.sortedWith(compareBy(RollNoAsIntKey, StudentNameKey))
        fun group(s: StudentEntity) =
            listOfNotNull(s.classId?.let(classNames::get), s.streamId?.let(streamNames::get)).joinToString(" ")
        val groups = checks.mapNotNull { (what, check) ->
            val hit = sorted.filter(check)
            if (hit.isEmpty()) null
            else DqGroup("No $what — ${hit.size}", hit.map { "${it.rollNo.ifBlank { "-" }}  ${it.studentName}  (${group(it)})" })
        }
        val rows = sorted.mapNotNull { s ->
            val missing = checks.filter { it.second(s) }.map { it.first }
            if (missing.isEmpty()) null else DqStudent(s.rollNo, s.studentName, s.admissionNo, group(s), missing)
        }
        return DqResult(groups, rows, students.size)
    }

    /** Shares the current result as an Excel list, one row per student with something missing. */
    fun shareExcel(context: Context, label: String) {
        val r = result.value ?: return
        viewModelScope.launch { shareMissingDetails(label, r, context) }
    }
}
