/*
 * Serves Master Settings: it turns each master-data stream of MasterRepository into a StateFlow
 * and runs adds, deletes and the college-details save in viewModelScope. Adds and the save put a
 * one-line result in a message flow that the screen shows and then clears through clearMessage.
 * College details are written through MasterDao directly, starting from the last value the college
 * flow held.
 */
package com.sollelor.juniorcollege.ui.screens.master

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.dao.MasterDao
import com.sollelor.juniorcollege.data.local.entity.AcademicYearEntity
import com.sollelor.juniorcollege.data.local.entity.CollegeDetailsEntity
import com.sollelor.juniorcollege.data.local.entity.CourseEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Master lists and the college's details for Master Settings; the next sync carries changes to the cloud. */
class MasterSettingsViewModel(
    private val repo: MasterRepository,
    private val dao: MasterDao,
) : ViewModel() {

    /**
     * WhileSubscribed(5_000) keeps the upstream running for 5 seconds after the screen stops
     * collecting, so a quick rotation does not restart it; null stands for details not loaded yet.
     */
    val college = repo.collegeDetails().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    /**
     * Each list starts empty, so the screen shows a count of 0 until the first load.
     */
    val academicYears = repo.academicYears().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val courses = repo.courses().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = repo.allStreams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val classes = repo.classes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val sections = repo.sections().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val batches = repo.batches().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Holds at most one pending message; a new one replaces an unshown older one.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    /**
     * The screen calls this after the snackbar has gone, so the next message is a new value even
     * when its text is the same.
     */
    fun clearMessage() { _message.value = null }

    /** The repository skips a blank name or one already in the list; say which. */
    private fun added(ok: Boolean, name: String) {
        // Example: a false result for "  " gives "Type a name first", while a false result for
        // "Science " gives "Science is already in the list", with the name trimmed.
        _message.value = if (ok) "Added ${name.trim()}" else if (name.isBlank()) "Type a name first" else "${name.trim()} is already in the list"
    }

    /**
     * Each add waits for the repository's Boolean in a coroutine and then turns it into a message
     * through added.
     */
    fun addAcademicYear(label: String) { viewModelScope.launch { added(repo.addAcademicYear(label), label) } }
    fun addClass(name: String) { viewModelScope.launch { added(repo.addClass(name), name) } }
    fun addCourse(name: String) { viewModelScope.launch { added(repo.addCourse(name), name) } }
    fun addStream(name: String, courseId: Long) { viewModelScope.launch { added(repo.addStream(name, courseId), name) } }

    /**
     * Deletes post no message; the lists update through the repository flows.
     */
    fun deleteAcademicYear(year: AcademicYearEntity) { viewModelScope.launch { repo.deleteAcademicYear(year) } }
    fun deleteCourse(course: CourseEntity) { viewModelScope.launch { repo.deleteCourse(course) } }
    fun deleteStream(stream: StreamEntity) { viewModelScope.launch { repo.deleteStream(stream) } }

    /** Saves the name and address used on letters, certificates and reports. */
    fun saveCollegeDetails(name: String, address: String) {
        // Runs in viewModelScope, so the write is cancelled if the view model is cleared first.
        viewModelScope.launch {
            // Copies the last loaded details, or a fresh CollegeDetailsEntity when none has
            // arrived, so only name, address and updatedAt change; both texts are trimmed.
            dao.upsertCollegeDetails((college.value ?: CollegeDetailsEntity()).copy(
                name = name.trim(), address = address.trim(), updatedAt = System.currentTimeMillis()))
            // Posted only after the upsert call returns.
            _message.value = "College details saved"
        }
    }
}
