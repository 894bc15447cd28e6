/*
 * Holds one student's profile state. student and academicNames each subscribe to observeById for
 * the same id; academicNames combines it with five master lists to turn ids into names. Both are
 * shared through stateIn and stay active for five seconds after the last collector leaves. The
 * attendance percentage is counted once, when the view model is created. deleteStudent writes the
 * soft delete, records an audit entry, then raises the deleted flag. Errors go to message until
 * consumeMessage clears it.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** One student's profile: the record, its master names, attendance so far, and deletion. */
class StudentProfileViewModel(
    private val studentRepository: StudentRepository,
    private val attendanceRepository: AttendanceRepository,
    private val auditRepository: AuditRepository,
    masterRepository: MasterRepository,
    private val studentId: Long,
    private val actorName: String,
) : ViewModel() {

    /**
     * Null until the first record arrives.
     */
    val student = studentRepository.observeById(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * A cold flow that runs only while academicNames is collected.
     */
    private val lookups = combine(
        masterRepository.courses(), masterRepository.allStreams(), masterRepository.classes(),
        masterRepository.batches(), masterRepository.sections(),
    ) { courses, streams, classes, batches, sections -> MasterLookups(courses, streams, classes, batches, sections) }

    /** Unknown or unset ids give empty names. */
    val academicNames: StateFlow<AcademicNames> = combine(studentRepository.observeById(studentId), lookups) { s, m ->
        AcademicNames(
            course = m.courses.firstOrNull { it.id == s?.courseId }?.name.orEmpty(),
            stream = m.streams.firstOrNull { it.id == s?.streamId }?.name.orEmpty(),
            className = m.classes.firstOrNull { it.id == s?.classId }?.name.orEmpty(),
            batch = m.batches.firstOrNull { it.id == s?.batchId }?.name.orEmpty(),
            section = m.sections.firstOrNull { it.id == s?.sectionId }?.name.orEmpty(),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AcademicNames())

    private val _attendancePercent = MutableStateFlow<Double?>(null)

    /** Present days over working days up to today; null until counted or when no day was taken. */
    val attendancePercent: StateFlow<Double?> = _attendancePercent

    private val _deleted = MutableStateFlow(false)
    val deleted: StateFlow<Boolean> = _deleted

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    init {
        viewModelScope.launch {
            // Today is taken in the device's time zone. Locale.US keeps the digits ASCII in the
            // yyyy-MM-dd text.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val working = attendanceRepository.workingDaysUpTo(today)
            // With 50 working days and 45 present the value is 90.0. Zero working days leaves it
            // null, so nothing is divided by zero.
            if (working > 0) _attendancePercent.value = attendanceRepository.presentDaysUpTo(studentId, today) * 100.0 / working
        }
    }

    fun consumeMessage() { _message.value = null }

    /** Moves the student to the recycle bin (a soft delete the sync carries) and notes who did it. */
    fun deleteStudent(id: Long) {
        viewModelScope.launch {
            val s = studentRepository.getById(id)
            // An unknown id only sets the message; nothing is written and deleted stays false.
            if (s == null) { _message.value = "Student not found"; return@launch }
            studentRepository.updateStudent(s.copy(isDeleted = true))
            auditRepository.record(null, actorName, "STUDENT_DELETED", "${s.studentName} (${s.admissionNo})")
            // Set last, so it turns true only after both the update and the audit call have
            // returned.
            _deleted.value = true
        }
    }
}
