/*
 * Turns the enquiry, class and stream streams into display rows, exposes the settings map, and
 * writes contact notes back through the enquiry repository. Reads reach the screen as StateFlows
 * built from combined repository flows. Writes go out in coroutines launched in the ViewModel's
 * scope, so they are cancelled if the ViewModel is cleared.
 */
package com.sollelor.juniorcollege.ui.screens.admissions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.EnquiryEntity
import com.sollelor.juniorcollege.data.repository.AdmissionSettingsRepository
import com.sollelor.juniorcollege.data.repository.EnquiryRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The admin inbox of leads. Shows every enquiry with its class and stream names,
 *  and records follow-ups with how the contact was made. */
class EnquiriesViewModel(
    private val enquiryRepository: EnquiryRepository,
    masterRepository: MasterRepository,
    settingsRepository: AdmissionSettingsRepository,
) : ViewModel() {

    /**
     * Rows are rebuilt whenever any of the three sources emits, but nothing is emitted until each
     * source has emitted once. Until then, the screen sees the empty initial list. The sources
     * stay collected for 5 seconds after the last subscriber leaves.
     */
    val rows: StateFlow<List<EnquiryRow>> =
        combine(
            enquiryRepository.observeAll(),
            masterRepository.classes(),
            masterRepository.allStreams(),
        ) { enquiries, classes, streams ->
            val classNames = classes.associate { it.id to it.name }
            // If two entries share an id, associate keeps the later one.
            val streamNames = streams.associate { it.id to it.name }
            // Null or unknown ids are dropped before the join. A class named "XI" with an unknown
            // stream gives "XI", and neither gives an empty string.
            enquiries.map { e ->
                EnquiryRow(
                    e = e,
                    classStream = listOfNotNull(
                        e.classId?.let(classNames::get),
                        e.streamId?.let(streamNames::get),
                    ).joinToString(" "),
                )
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The admission settings, as observed from the settings repository. */
    val settings: StateFlow<Map<String, String>> =
        settingsRepository.observe().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Appends a contact note to [e] and saves it. */
    fun noteContact(e: EnquiryEntity, by: String, how: String) {
        // Only the notes change. The new notes are built from the passed snapshot of e, not from a
        // fresh read of the stored enquiry.
        viewModelScope.launch {
            enquiryRepository.save(
                e.copy(
                    notes = EnquiryRepository.appendNote(e.notes, by, "$how sent from the app"),
                )
            )
        }
    }
}
