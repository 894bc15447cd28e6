/*
 * Loads a student's stream and saved subjects, lets the screen pick one MIL subject and up to two
 * electives, then saves them. The init coroutine fills the state; setMil and toggleElective only
 * edit it; save writes the MIL, every compulsory subject and the electives.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class StudentSubjectsViewModel(
    private val studentRepository: StudentRepository,
    private val masterRepository: MasterRepository,
    private val examModuleRepository: ExamModuleRepository,
    private val studentId: Long,
) : ViewModel() {

    private val _state = MutableStateFlow(SubjectSelectionState())
    val state: StateFlow<SubjectSelectionState> = _state

    /**
     * Runs once. Until it finishes, the state holds defaults, and any selection made earlier is
     * overwritten.
     */
    init {
        viewModelScope.launch {
            val student = studentRepository.getById(studentId)
            val streamName = student?.streamId?.let { id ->
                masterRepository.allStreams().first()
                    .firstOrNull { it.id == id.toLong() }?.name
            }.orEmpty().lowercase()
            // The stream name is lowercased and matched by substring, with science checked first.
            // "Science (General)" gives "SCIENCE"; a missing student or stream, or any other name,
            // gives null.
            val stream = when {
                streamName.contains("science") -> "SCIENCE"
                streamName.contains("commerce") -> "COMMERCE"
                else -> null
            }
            // With a null stream, only subjects whose stream is also null are kept.
            val subjects = examModuleRepository.observeSubjects().first()
                .filter { it.stream == stream }
            val current = examModuleRepository.getStudentSubjectIds(studentId)
            _state.value = SubjectSelectionState(
                stream = stream,
                subjects = subjects,
                milId = subjects.firstOrNull { it.category == "MIL" && it.id in current }?.id,
                electiveIds = subjects.filter { it.category == "ELECTIVE" && it.id in current }
                    .map { it.id }.toSet(),
            )
        }
    }

    fun setMil(subjectId: Long) {
        _state.value = _state.value.copy(milId = subjectId)
    }

    // At most two electives can be selected at a time.
    fun toggleElective(subjectId: Long) {
        val set = _state.value.electiveIds
        _state.value = _state.value.copy(
            electiveIds = when {
                // Tapping a selected elective removes it. With {4, 7} selected, tapping 9 leaves
                // the set unchanged.
                subjectId in set -> set - subjectId
                set.size < 2 -> set + subjectId
                else -> set
            }
        )
    }

    fun save() {
        val s = _state.value
        val compulsoryIds = s.subjects.filter { it.category == "COMPULSORY" }.map { it.id }
        // The list is built from the snapshot taken before the launch. A null MIL is left out.
        val subjectIds = buildList {
            s.milId?.let { add(it) }
            addAll(compulsoryIds)
            addAll(s.electiveIds)
        }
        viewModelScope.launch {
            examModuleRepository.setStudentSubjects(studentId, subjectIds)
            // saved becomes true only after setStudentSubjects returns.
            _state.value = _state.value.copy(saved = true)
        }
    }
}
