/*
 * Holds the screen state for taking one day's attendance for a class, narrowed by stream, section
 * and batch. The date and filter fields live in one state flow that drives two derived streams:
 * the matching students, split into active and other lists, and the records already saved for that
 * date. A collector started in init merges the two into one mark per active student. Changing the
 * date or any filter clears the marks and the saved flag. save writes one record per active
 * student, and upload runs a full sync, tracked in its own flow.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.AttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.AttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.local.entity.StudentStatus
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.data.repository.SyncRepository
import com.sollelor.juniorcollege.util.ActivityLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Today's local date as `yyyy-MM-dd`. */
fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/**
 * Daily student attendance for one class (narrowed by stream, section and batch). Active students
 * are marked; the others of the class are listed as excluded. Unmarked students count as present.
 */
class AttendanceViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    private val attendanceRepository: AttendanceRepository,
    private val syncRepository: SyncRepository,
    private val markedBy: String,
    date: String,
) : ViewModel() {

    // Each master list starts empty and is collected only while someone observes it, lasting 5
    // seconds after the last observer leaves. save reads classes.value for its log line, so with
    // no observer the class name there is empty.
    val classes = masterRepository.classes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val streams = masterRepository.allStreams().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val sections = masterRepository.sections().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val batches = masterRepository.batches().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // A blank date argument falls back to the device's local date from today().
    private val _state = MutableStateFlow(AttendanceUiState(date = date.ifBlank { today() }))
    val state: StateFlow<AttendanceUiState> = _state

    private val _uploadState = MutableStateFlow<UploadState>(UploadState.Idle)
    val uploadState: StateFlow<UploadState> = _uploadState

    /** Every student of the chosen class and filters, whatever the status; none until a class is picked. */
    private val inClass = _state.map { listOf(it.classId, it.streamId, it.sectionId, it.batchId) }
        .distinctUntilChanged()
        .flatMapLatest { (c, st, sec, b) ->
            if (c == null) flowOf(emptyList()) else studentRepository.filter(c, b, sec, st, null)
        }

    // Only ACTIVE students get marks and saved records. excludedStudents gets the rest of the same
    // query result.
    val students: StateFlow<List<StudentEntity>> = inClass.map { list -> list.filter { it.status == StudentStatus.ACTIVE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val excludedStudents: StateFlow<List<StudentEntity>> = inClass.map { list -> list.filter { it.status != StudentStatus.ACTIVE } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    // flatMapLatest drops the previous date's observation when the date changes, so only the
    // current day's records feed the marks.
    private val savedForDate = _state.map { it.date }.distinctUntilChanged()
        .flatMapLatest { attendanceRepository.observeForDate(it) }

    init {
        // Each listed student's mark: the one made here, else the saved one, else present.
        viewModelScope.launch {
            // Runs again whenever the active list or that day's saved records change, including
            // after save writes them.
            combine(students, savedForDate) { list, saved -> list to saved }.collect { (list, saved) ->
                val savedBy = saved.associate { it.studentId to it.status }
                // The map is rebuilt from the current list, so marks for students no longer listed
                // are dropped. Example: list [1, 2], current {1: X, 3: Y} and saved {2: Z} give
                // {1: X, 2: Z}.
                val current = _state.value.marks
                val marks = list.associate { s -> s.id to (current[s.id] ?: savedBy[s.id] ?: AttendanceStatus.PRESENT) }
                if (marks != current) _state.value = _state.value.copy(marks = marks)
            }
        }
    }

    /** [millis] is the date picker's UTC midnight. */
    fun setDate(millis: Long) {
        // The picker gives midnight UTC, so the date is formatted in UTC. In a zone west of UTC,
        // the device zone would show the previous day.
        val newDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))
        // Picking the same day again keeps the unsaved marks.
        if (newDate == _state.value.date) return
        // Emptied marks are refilled from the new date's saved records.
        _state.value = _state.value.copy(date = newDate, marks = emptyMap(), saved = false)
    }

    // Any filter change, including to null, drops unsaved marks and clears saved.
    fun setClass(id: Long?) { _state.value = _state.value.copy(classId = id, marks = emptyMap(), saved = false) }
    fun setStream(id: Long?) { _state.value = _state.value.copy(streamId = id, marks = emptyMap(), saved = false) }
    fun setSection(id: Long?) { _state.value = _state.value.copy(sectionId = id, marks = emptyMap(), saved = false) }
    fun setBatch(id: Long?) { _state.value = _state.value.copy(batchId = id, marks = emptyMap(), saved = false) }

    fun mark(studentId: Long, status: AttendanceStatus) {
        // Only this student's mark changes. Clearing saved shows that there are edits not yet
        // written.
        _state.value = _state.value.copy(marks = _state.value.marks + (studentId to status), saved = false)
    }

    /** Saves a mark for every listed student of the day (a second save updates them). */
    fun save() {
        // The date and marks are captured before launching, so edits made during the write are not
        // part of this save.
        val snapshot = _state.value
        val list = students.value
        // With no active students there is nothing to write. A save already marked isSaving blocks
        // another one.
        if (list.isEmpty() || snapshot.isSaving) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isSaving = true)
            // Each record takes the student's own batchId, not the batch filter, so an unfiltered
            // class keeps each student's batch.
            val records = list.map { s ->
                AttendanceEntity(
                    studentId = s.id, date = snapshot.date,
                    status = snapshot.marks[s.id] ?: AttendanceStatus.PRESENT,
                    batchId = s.batchId, markedBy = markedBy,
                )
            }
            attendanceRepository.saveAttendance(records)
            // Every status other than PRESENT counts as absent. For example, 30 records with 4
            // such statuses log "26 present, 4 absent".
            val absent = records.count { it.status != AttendanceStatus.PRESENT }
            val className = classes.value.firstOrNull { it.id == snapshot.classId }?.name.orEmpty()
            ActivityLog.log("attendance", "Attendance saved", "${snapshot.date} · $className · ${records.size - absent} present, $absent absent")
            _state.value = _state.value.copy(isSaving = false, saved = true)
        }
    }

    /** Sends the saved marks (and anything else waiting) to the cloud. */
    fun upload() {
        // Taps are ignored while an upload runs. Done and Failed both allow another attempt.
        if (_uploadState.value == UploadState.Uploading) return
        viewModelScope.launch {
            _uploadState.value = UploadState.Uploading
            val result = syncRepository.syncAll()
            // A failed sync with a null message gets a default reason.
            _uploadState.value = if (result.success) UploadState.Done
            else UploadState.Failed(result.message ?: "Upload did not finish")
        }
    }
}
