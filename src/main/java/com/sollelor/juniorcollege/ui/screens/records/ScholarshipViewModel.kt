/*
 * Joins active students with their scholarship records and class and stream names into sorted rows
 * for display, and saves edited records. The rows recombine whenever any of the four repository
 * flows emits. Both state flows start as empty lists and stop collecting 5 seconds after the last
 * subscriber leaves.
 */
package com.sollelor.juniorcollege.ui.screens.records

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.ScholarshipEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.ScholarshipRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ScholarshipViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    private val scholarshipRepository: ScholarshipRepository,
) : ViewModel() {
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val rows = combine(
        studentRepository.observeAllActive(),
        scholarshipRepository.observeAll(),
        masterRepository.classes(),
        masterRepository.allStreams(),
    ) { students, scholarships, classes, streams ->
        val classNames = classes.associate { it.id to it.name }
        // The class label joins the class and stream names with a space and drops missing ones, so
        // "XI" plus "Science" gives "XI Science", and a student with no known stream gets just
        // "XI".
        val streamNames = streams.associate { it.id to it.name }
        // If a student has several records, associateBy keeps the last one. A student with no
        // record gets a null record.
        val scholarshipByStudent = scholarships.associateBy { it.studentId }
        // Rows sort by label, then by numeric roll number, so "3" comes before "12" and
        // non-numeric roll numbers go last, then by name.
        students.map { student ->
            ScholarshipRow(
                student = student,
                classLabel = listOfNotNull(classNames[student.classId], streamNames[student.streamId]).joinToString(" "),
                record = scholarshipByStudent[student.id],
            )
        }.sortedWith(compareBy({ it.classLabel }, { it.student.rollNo.toIntOrNull() ?: Int.MAX_VALUE }, { it.student.studentName }))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun save(row: ScholarshipEntity) {
        // The save runs in viewModelScope, so it is cancelled if the ViewModel is cleared, and no
        // result or error goes back to the caller.
        viewModelScope.launch { scholarshipRepository.save(row) }
    }
}
