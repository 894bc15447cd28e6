/*
 * Exposes one student's record and contact-log entries as state flows and writes changes through
 * the contact-log repository on the view model's scope. Each flow stays collected while observed
 * and for five seconds after the last collector leaves, starting from null or an empty list.
 * Writes are launched without waiting, so callers see results only through the entries flow.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sollelor.juniorcollege.data.local.entity.ContactLogEntity
import com.sollelor.juniorcollege.data.repository.ContactLogRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/** The local date [days] days from today as yyyy-MM-dd. */
private fun datePlusDays(days: Int): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }.time)

class ContactLogViewModel(
    studentRepository: StudentRepository,
    private val contactLogRepository: ContactLogRepository,
    studentId: Long,
    private val actorName: String
) : ViewModel() {

    val student = studentRepository.observeById(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    val entries = contactLogRepository.observeForStudent(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    // Keeps the constructor's student id, because the plain parameter cannot be read inside add.
    private val id = studentId

    // Trims reason and note; a positive followUpDays, say 3, sets the follow-up date three days
    // ahead, while zero or less leaves it empty.
    fun add(channel: String, reason: String, note: String, followUpDays: Int) {
        viewModelScope.launch {
            contactLogRepository.save(
                ContactLogEntity(
                    studentId = id,
                    contactDate = ContactLogRepository.today(),
                    channel = channel,
                    reason = reason.trim(),
                    note = note.trim(),
                    followUpDate = if (followUpDays > 0) datePlusDays(followUpDays) else "",
                    createdBy = actorName
                )
            )
        }
    }

    fun markDone(e: ContactLogEntity) {
        viewModelScope.launch { contactLogRepository.markFollowUpDone(e) }
    }

    fun delete(e: ContactLogEntity) {
        viewModelScope.launch { contactLogRepository.delete(e) }
    }
}
