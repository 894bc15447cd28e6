/*
 * Exposes one student's record and attendance history to a screen as state flows, and works out
 * that student's attendance totals once when the view model is created. The student starts as null
 * and the history as an empty list. Each stays collected only while observed, plus five seconds.
 * Stats hold default AttendanceHistoryStats until both repository counts return, then are replaced
 * once.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StudentAttendanceHistoryViewModel(
    studentRepository: StudentRepository,
    private val attendanceRepository: AttendanceRepository,
    private val studentId: Long,
) : ViewModel() {

    val student = studentRepository.observeById(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val history = attendanceRepository.observeHistoryForStudent(studentId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _stats = MutableStateFlow(AttendanceHistoryStats())
    val stats: StateFlow<AttendanceHistoryStats> = _stats

    init {
        // Attendance figures are counted up to and including today's date.
        viewModelScope.launch {
            // Locale.US keeps the digits ASCII whatever the device locale, so the yyyy-MM-dd
            // string matches the repositories' date form.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            val total = attendanceRepository.workingDaysUpTo(today)
            val present = attendanceRepository.presentDaysUpTo(studentId, today)
            _stats.value = AttendanceHistoryStats(
                total,
                present,
                if (total > 0) present * 100.0 / total else 0.0,
            )
        }
    }
}
