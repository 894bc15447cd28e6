/*
 * Loads one student's name and document record for a screen, saves edits, and reports each save
 * through a message the screen clears. The name is fetched once per subscription. Documents stay
 * null until the repository emits.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StudentDocumentsEntity
import com.sollelor.juniorcollege.data.repository.StudentDocumentsRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StudentDocumentsViewModel(
    private val documentsRepository: StudentDocumentsRepository,
    studentRepository: StudentRepository,
    private val studentId: Long,
) : ViewModel() {

    /**
     * A missing student or a null name both give the empty string, the same as the initial value.
     */
    val studentName = flow { emit(studentRepository.getById(studentId)?.studentName.orEmpty()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    val documents = documentsRepository.observe(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * StateFlow skips a value equal to its current one, so clearing lets a later "Saved" reach the
     * screen again.
     */
    fun clearMessage() { _message.value = null }

    fun save(row: StudentDocumentsEntity) {
        viewModelScope.launch {
            documentsRepository.save(row)
            // Set only after save returns.
            _message.value = "Saved"
        }
    }
}
