/*
 * Turns the repository's notice and class flows into state flows for a notice board screen, and
 * launches saves and deletes on the view model's scope. Each state flow starts as an empty list
 * and stops five seconds after its last collector leaves.
 */
package com.sollelor.juniorcollege.ui.screens.notices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.NoticeEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.NoticeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NoticeBoardViewModel(
    private val notices: NoticeRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Notices joined with a class label. */
    val rows = combine(notices.observeNotices(), masterRepository.classes()) { noticeList, classList ->
        val names = classList.associate { it.id to it.name }
        // A notice with no target class, or whose class id is not in the class list, is labelled
        // "All classes".
        noticeList.map { NoticeRow(it, it.targetClassId?.let { id -> names[id] } ?: "All classes") }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun save(
        existing: NoticeEntity?,
        title: String,
        body: String,
        date: String,
        targetClassId: Long?,
        by: String,
    ) {
        viewModelScope.launch {
            // A null existing notice creates a new one that records the author; otherwise update
            // is called without the author.
            if (existing == null) notices.create(title, body, date, targetClassId, by)
            else notices.update(existing, title, body, date, targetClassId)
        }
    }

    /**
     * Returns the launched Job so callers can wait for the deletion or cancel it.
     */
    fun delete(id: Long): Job =
        viewModelScope.launch { notices.delete(id) }
}
