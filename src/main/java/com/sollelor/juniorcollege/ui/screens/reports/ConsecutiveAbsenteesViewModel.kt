/*
 * Builds a live list of active students who are on an absence streak. Any new emission from the
 * student, class, stream or attendance flows recomputes the whole list. AbsenceStreaks.compute
 * turns the attendance records into per-student streaks, and students with no streak entry are
 * dropped. The 45-day date window is fixed when the view model is created. The StateFlow starts
 * empty and keeps its upstream alive five seconds after the last collector leaves.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.AttendanceRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.AbsenceStreaks
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class ConsecutiveAbsenteesViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    attendanceRepository: AttendanceRepository,
) : ViewModel() {

    // Looks at the last 45 days of attendance; students with a streak are
    // listed longest streak first, then by roll number.
    val rows: StateFlow<List<AbsenteeRow>> = combine(
        studentRepository.observeAllActive(),
        masterRepository.classes(),
        masterRepository.allStreams(),
        attendanceRepository.observeForDateRange(AbsenceStreaks.daysAgo(45), AbsenceStreaks.daysAgo(0)),
    ) { students, classes, streams, records ->
        val classNames = classes.associate { it.id to it.name }
        val streamNames = streams.associate { it.id to it.name }
        val streaks = AbsenceStreaks.compute(records)
        // Roll numbers compare as integers, so 2 comes before 10; non-numeric ones go after all
        // numeric ones and are then ordered as text.
        students
            .mapNotNull { s ->
                val streak = streaks[s.id] ?: return@mapNotNull null
                // Only the class and stream names that resolve are joined with a space, so an
                // unknown id drops that part.
                AbsenteeRow(
                    studentId = s.id,
                    name = s.studentName,
                    rollNo = s.rollNo,
                    classStream = listOfNotNull(s.classId?.let { classNames[it] }, s.streamId?.let { streamNames[it] })
                        .joinToString(" "),
                    phone = s.mobileNo1,
                    days = streak.days,
                    lastDate = streak.lastDate,
                )
            }
            .sortedWith(compareByDescending<AbsenteeRow> { it.days }.thenBy { it.rollNo.toIntOrNull() ?: Int.MAX_VALUE }.thenBy { it.rollNo })
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
