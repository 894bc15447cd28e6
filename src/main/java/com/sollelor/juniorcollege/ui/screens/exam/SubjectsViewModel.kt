/*
 * Keeps the subject list in sync with the repository and guards adds and edits against duplicate
 * names. Each change runs in viewModelScope: it writes to the repository, records an audit entry,
 * then posts a status message. That message stays until clearMessage resets it.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.SubjectEntity
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.ExamModuleRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SubjectsViewModel(
    private val examModuleRepository: ExamModuleRepository,
    private val auditRepository: AuditRepository,
    private val actorName: String
) : ViewModel() {

    /**
     * Starts as an empty list, so a duplicate check made before the first emission finds no
     * conflict.
     */
    val subjects: StateFlow<List<SubjectEntity>> = examModuleRepository.observeSubjects()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun clearMessage() { _message.value = null }

    fun addSubject(name: String, stream: String, category: String, sortOrder: Int) {
        val trimmed = name.trim()
        // A duplicate is a non-deleted subject in the same stream whose name matches ignoring
        // case: "maths" is rejected beside "Maths" in that stream but allowed in another stream.
        if (subjects.value.any { !it.isDeleted && it.stream == stream && it.name.equals(trimmed, ignoreCase = true) }) {
            _message.value = "\"$trimmed\" already exists for ${stream}"
            return
        }
        // The steps run in order, so if the repository write throws, no audit entry or message
        // follows.
        viewModelScope.launch {
            examModuleRepository.addSubject(trimmed, stream, category, sortOrder)
            auditRepository.record(null, actorName, "SUBJECT_ADD", "$trimmed ($stream)")
            _message.value = "Subject \"$trimmed\" added"
        }
    }

    fun updateSubject(subject: SubjectEntity, name: String, stream: String, category: String, sortOrder: Int) {
        val trimmed = name.trim()
        // Skipping the subject's own id lets it be saved unchanged, or recased, without being
        // reported as a duplicate.
        if (subjects.value.any { it.id != subject.id && !it.isDeleted && it.stream == stream && it.name.equals(trimmed, ignoreCase = true) }) {
            _message.value = "\"$trimmed\" already exists for $stream"
            return
        }
        viewModelScope.launch {
            examModuleRepository.updateSubject(subject.copy(name = name.trim(), stream = stream, category = category, sortOrder = sortOrder))
            auditRepository.record(null, actorName, "SUBJECT_EDIT", "${name.trim()} ($stream)")
            _message.value = "Subject \"${name.trim()}\" updated"
        }
    }

    /**
     * No duplicate check here; the audit text and message use the passed entity's name and stream.
     */
    fun deleteSubject(subject: SubjectEntity) {
        viewModelScope.launch {
            examModuleRepository.deleteSubject(subject.id)
            auditRepository.record(null, actorName, "SUBJECT_DELETE", "${subject.name} (${subject.stream})")
            _message.value = "Subject \"${subject.name}\" removed"
        }
    }
}
