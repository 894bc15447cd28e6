/*
 * Backs a form that either creates an event or edits the one named by editingId. When editing, it
 * loads that event into existing at start. save writes through the repository, attaches any picked
 * photos to the stored event's id, then sets done.
 */
package com.sollelor.juniorcollege.ui.screens.events

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.EventEntity
import com.sollelor.juniorcollege.data.repository.EventRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Create (editingId == null) or edit an existing event's title/date/description. */
class EventEditViewModel(
    private val repo: EventRepository,
    private val editingId: Long?,
) : ViewModel() {

    private val _existing = MutableStateFlow<EventEntity?>(null)
    val existing: StateFlow<EventEntity?> = _existing

    private val _done = MutableStateFlow(false)
    val done: StateFlow<Boolean> = _done

    val isEdit: Boolean = editingId != null

    /**
     * For a new event nothing loads, so existing stays null and save creates.
     */
    init {
        editingId?.let { id ->
            viewModelScope.launch { _existing.value = repo.getEvent(id) }
        }
    }

    /** [photos] picked on the form are added to the event once it is stored. */
    fun save(title: String, date: String, description: String, by: String, photos: List<Uri> = emptyList()) {
        // A blank title returns without writing, and done stays false.
        if (title.isBlank()) return
        viewModelScope.launch {
            val cur = _existing.value
            // The branch depends on whether existing has loaded: null creates the event and uses
            // the returned id, otherwise the event is updated and keeps its current id.
            val id = if (cur == null) repo.createEvent(title, date, description, by)
            else cur.id.also { repo.updateEvent(cur, title, date, description) }
            if (photos.isNotEmpty()) repo.addPhotos(id, photos, by)
            _done.value = true
        }
    }
}
