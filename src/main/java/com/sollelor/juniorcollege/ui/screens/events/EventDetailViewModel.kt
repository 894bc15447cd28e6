/*
 * Exposes one event and its photos as state flows for a detail screen, and runs add, remove,
 * delete and share actions against the repository in the view model scope. Adding photos and
 * preparing a share raise busy while they run. deleted turns true once the event is gone.
 * shareUris holds a pending share list until the screen calls consumeShare.
 */
package com.sollelor.juniorcollege.ui.screens.events

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.repository.EventRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EventDetailViewModel(
    private val repo: EventRepository,
    private val eventId: Long,
) : ViewModel() {

    /**
     * The repository stream stays shared while a collector is present and for five seconds after
     * the last one leaves; null means no event has been emitted yet.
     */
    val event: StateFlow<EventEntity?> = repo.observeEvent(eventId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val photos = repo.observePhotos(eventId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy

    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted

    private val _shareUris = MutableStateFlow<List<Uri>?>(null)
    val shareUris: StateFlow<List<Uri>?> = _shareUris

    fun addPhotos(uris: List<Uri>, by: String) {
        // An empty pick returns at once, so busy is never raised when there is nothing to add.
        if (uris.isEmpty()) return
        viewModelScope.launch {
            _busy.value = true
            repo.addPhotos(eventId, uris, by)
            _busy.value = false
        }
    }

    fun removePhoto(id: Long): Job = viewModelScope.launch { repo.deletePhoto(id) }

    fun deleteEvent(): Job = viewModelScope.launch {
        repo.deleteEvent(eventId)
        // This is set only after the repository delete returns, so observers see it once the event
        // is gone.
        _deleted.value = true
    }

    fun prepareShare() {
        viewModelScope.launch {
            _busy.value = true
            _shareUris.value = repo.shareUris(eventId)
            _busy.value = false
        }
    }

    /** Shares only the chosen photos, by their display URIs. */
    fun shareSelected(uris: Set<String>) { _shareUris.value = uris.filter { it.isNotBlank() }.map(Uri::parse) }

    /**
     * Clearing to null marks the share as handled, so the same list is not acted on twice.
     */
    fun consumeShare() { _shareUris.value = null }
}
