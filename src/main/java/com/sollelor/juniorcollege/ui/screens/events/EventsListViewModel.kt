/*
 * Joins the live event list with live photo counts into rows, recomputed whenever either stream
 * emits.
 */
package com.sollelor.juniorcollege.ui.screens.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.EventRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class EventsListViewModel(repo: EventRepository) : ViewModel() {

    /** Every event with its photo count. */
    val rows: StateFlow<List<EventRow>> = combine(
        repo.observeEvents(),
        repo.observePhotoCounts(),
    ) { events, counts ->
        val byId = counts.associate { it.groupId to it.total }
        // Counts are keyed by groupId. An event missing from the counts gets 0, and if a groupId
        // repeats, its last entry wins.
        events.map { EventRow(it, byId[it.id] ?: 0) }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
