/*
 * Builds a live list of active students who still owe fees, grouped by class and stream. Any
 * emission from the five combined repository flows recomputes the whole report, which is exposed
 * as a StateFlow that starts empty and keeps its upstream for five seconds after the last
 * collector leaves. Only students with a positive balance become rows.
 */
package com.sollelor.juniorcollege.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.FeeRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class FeesDefaultersViewModel(
    studentRepository: StudentRepository,
    feeRepository: FeeRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    val groups: StateFlow<List<DefaulterGroup>> = combine(
        studentRepository.observeAllActive(),
        feeRepository.observeAllFees(),
        feeRepository.observePaidTotals(),
        masterRepository.classes(),
        masterRepository.allStreams(),
    ) { students, fees, paidTotals, classes, streams ->
        val feeByStudent = fees.associateBy { it.studentId }
        // associate and associateBy keep the last entry per key, so a student with duplicate fee
        // or paid entries uses only the later one.
        val paidByStudent = paidTotals.associate { it.studentId to it.paid }
        val className = classes.associate { it.id to it.name }
        val streamName = streams.associate { it.id to it.name }

        val rows = students.mapNotNull { s ->
            val st = feeByStudent[s.id]
            // With no fee record both parts count as 0.0.
            val due = (st?.totalCourseFee ?: 0.0) + (st?.dues ?: 0.0)
            val paid = paidByStudent[s.id] ?: 0.0
            val balance = due - paid
            // A zero or overpaid balance drops the student, e.g. fee 20000 plus dues 500 minus
            // paid 15000 gives 5500 and is kept, while paid 20500 gives -0 and is skipped.
            if (balance <= 0.0) return@mapNotNull null
            // A blank roll number, or a class or stream id that is null or not found in the
            // masters, shows as "-".
            DefaulterRow(
                studentId = s.id,
                rollNo = s.rollNo.ifBlank { "-" },
                name = s.studentName,
                phone = s.mobileNo1,
                className = s.classId?.let { className[it] } ?: "-",
                streamName = s.streamId?.let { streamName[it] } ?: "-",
                balance = balance,
            )
        }

        // Labels join the class and stream names, giving "- -" when both are unknown. Roll numbers
        // sort as numbers, so "9" comes before "10". Label order ignores case.
        rows
            .groupBy { "${it.className} ${it.streamName}".trim() }
            .map { DefaulterGroup(it.key, it.value.sortedWith(compareBy({ it.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.rollNo }))) }
            // groups ordered by label, descending
            .sortedByDescending { it.label.lowercase() }
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )
}
