/*
 * Lists open follow-ups joined to their active students and lets the screen close one. A change in
 * either combined flow rebuilds the list, exposed as a StateFlow that starts empty. markDone only
 * writes through the repository, so the list changes once the open follow-up flow re-emits.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FollowUpsViewModel(
    studentRepository: StudentRepository,
    private val contactLogRepository: ContactLogRepository,
) : ViewModel() {

    val rows: StateFlow<List<FollowUpRow>> = combine(
        contactLogRepository.observeOpenFollowUps(),
        studentRepository.observeAllActive(),
    ) { followUps, students ->
        val byId = students.associateBy { it.id }
        // Follow-ups whose student is not among the active students are dropped, and the
        // repository's order is kept.
        followUps.mapNotNull { e ->
            byId[e.studentId]?.let { s ->
                FollowUpRow(e, s.studentName, s.rollNo, s.mobileNo1)
            }
        }
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )

    fun markDone(e: ContactLogEntity) {
        viewModelScope.launch { contactLogRepository.markFollowUpDone(e) }
    }
}
