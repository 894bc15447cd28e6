/*
 * Exposes duplicate-student groups as a StateFlow: each list emitted by the repository's
 * active-student flow goes through DuplicateFinder.find, and the latest result is held in
 * viewModelScope.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.DuplicateFinder
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Re-computes the duplicate groups whenever the active roster changes.
 */
class DuplicateStudentsViewModel(studentRepository: StudentRepository) : ViewModel() {
    /**
     * Starts as an empty list and stops collecting five seconds after the last subscriber leaves,
     * so resubscribing within that window reuses the running collection.
     */
    val groups: StateFlow<List<DuplicateFinder.Group>> =
        studentRepository.observeAllActive()
            .map { DuplicateFinder.find(it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
