package com.sollelor.juniorcollege.ui.screens.reports

import com.sollelor.juniorcollege.data.local.entity.HolidayEntity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.HolidayRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Manages the college holiday calendar. */
class HolidaysViewModel(private val repo: HolidayRepository) : ViewModel() {

    /** All holidays, shared while subscribed (kept for 5s after the last subscriber). */
    val holidays: StateFlow<List<HolidayEntity>> =
        repo.observeAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Adds a holiday range; delivers the number of days added to [done]. */
    fun addRange(from: String, to: String, note: String, done: (Int) -> Unit): Job =
        viewModelScope.launch { done(repo.addRange(from, to, note)) }

    /**
     * Removes the holiday on [date] in viewModelScope, so the work is cancelled when the ViewModel
     * is cleared. Unlike addRange, no result is reported; the returned Job lets callers wait for
     * it.
     */
    fun remove(date: String): Job =
        viewModelScope.launch { repo.remove(date) }
}
