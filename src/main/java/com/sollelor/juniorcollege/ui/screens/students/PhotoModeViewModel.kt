/*
 * Builds a live list of active students who lack a photo by combining the student, class and
 * stream flows with a class filter, and writes a captured photo URI back. The combined state
 * recomputes whenever any source or the filter changes. It is shared only while collected,
 * stopping five seconds after the last collector leaves. Once the active-student flow re-emits
 * after a save, that student no longer counts as missing.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Lists active students without a photo, optionally filtered by class,
 * and saves a captured photo for a student.
 */
class PhotoModeViewModel(
    private val studentRepository: StudentRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    /** Classes for the filter chips. */
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Null means no filter. It changes only through setClassFilter.
     */
    private val classFilter = MutableStateFlow<Long?>(null)

    /** The class currently filtered to, or null for all classes. */
    val selectedClassId: StateFlow<Long?> = classFilter

    val state: StateFlow<PhotoState> = combine(
        studentRepository.observeAllActive(),
        masterRepository.classes(),
        masterRepository.allStreams(),
        classFilter,
    ) { students, classList, streams, cls ->
        val classById = classList.associate { it.id to it.name }
        val streamById = streams.associate { it.id to it.name }
        // With any filter set, students whose classId is null drop out.
        val scoped = cls?.let { id -> students.filter { it.classId == id } } ?: students
        // Students sort by class, then by stream, with nulls last via Long.MAX_VALUE. Roll numbers
        // are zero-padded to six characters so "7" sorts before "12" ("000007" < "000012").
        val missing = scoped
            .filter { it.photoUri.isNullOrBlank() }
            .sortedWith(
                compareBy<com.sollelor.juniorcollege.data.local.entity.StudentEntity>(
                    { it.classId ?: Long.MAX_VALUE },
                    { it.streamId ?: Long.MAX_VALUE },
                    { it.rollNo.padStart(6, '0') },
                ),
            )
            .map { s ->
                PhotoRow(
                    id = s.id,
                    name = s.studentName,
                    rollNo = s.rollNo,
                    classStream = listOfNotNull(
                        s.classId?.let { classById[it] },
                        s.streamId?.let { streamById[it] },
                    ).joinToString(" "),
                )
            }
        // Counts cover only the scoped students. For example, 30 students in a class with 4
        // missing gives withPhoto 26.
        PhotoState(missing = missing, total = scoped.size, withPhoto = scoped.size - missing.size)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), PhotoState())

    fun setClassFilter(id: Long?) { classFilter.value = id }

    fun savePhoto(studentId: Long, uri: String) {
        viewModelScope.launch {
            // An unknown id is silently ignored.
            val s = studentRepository.getById(studentId) ?: return@launch
            studentRepository.updateStudent(s.copy(photoUri = uri))
        }
    }
}
