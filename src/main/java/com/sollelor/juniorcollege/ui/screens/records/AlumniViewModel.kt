/*
 * Builds display rows for passed-out students by joining them with saved alumni records, stream
 * names and academic-year labels. The rows are rebuilt whenever any of the four sources emits.
 * They start as an empty list and stay shared for five seconds after the last subscriber leaves.
 */
package com.sollelor.juniorcollege.ui.screens.records

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.AlumniEntity
import com.sollelor.juniorcollege.data.repository.AlumniRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import com.sollelor.juniorcollege.util.RecordsLogic
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AlumniViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    private val alumniRepository: AlumniRepository,
) : ViewModel() {

    /** Every passed-out student + any edited alumni passing data, resolved to names, newest passing year first. */
    val rows: StateFlow<List<AlumniRow>> = combine(
        studentRepository.filterForList("PASSED_OUT", null),
        alumniRepository.observeAll(),
        masterRepository.allStreams(),
        masterRepository.academicYears(),
    ) { students, records, streams, years ->
        val streamName = streams.associate { it.id to it.name }
        val yearLabel = years.associate { it.id to it.label }
        // associateBy keeps only the last record per studentId, so duplicate records for a student
        // collapse to one.
        val byStudent = records.associateBy { it.studentId }
        // Rows are sorted by the passing-year string in descending order, for example "2024"
        // before "2023", with ties ordered by student name.
        students.map { row ->
            val record = byStudent[row.id]
            // Derive the passing year from the batch (academic-year session) unless
            // the operator has saved an explicit one.
            val derived = record?.passingYear?.ifBlank { null }
                ?: RecordsLogic.passingYearFromSession(
                    row.academicYearId?.let { yearLabel[it] } ?: "",
                )
            // Stream is an empty string when the student has no streamId or the id matches no
            // known stream.
            AlumniRow(
                student = row,
                stream = row.streamId?.let { streamName[it] }.orEmpty(),
                passingYear = derived,
                record = record,
            )
        }.sortedWith(compareByDescending<AlumniRow> { it.passingYear }.thenBy { it.student.studentName })
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Fire-and-forget: the caller gets no result, and the write runs in viewModelScope, so
     * clearing the ViewModel cancels it.
     */
    fun save(row: AlumniEntity) {
        viewModelScope.launch { alumniRepository.save(row) }
    }
}
