/*
 * Tracks the form fill-up flag for active students whose class name contains "second", ignoring
 * case. Classes and students come from the repositories as flows, are combined into one sorted
 * list, then narrowed by a search query and counted. Every derived flow keeps running for five
 * seconds after its last subscriber leaves.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey
import com.sollelor.juniorcollege.ui.screens.reports.RollNoKey

/** "Form Fill-up" tracking for all second-year students. */
class FormFillupTabViewModel(
    private val studentRepository: StudentRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * Until classes load, this set is empty, so no student passes the filter.
     */
    private val secondYearClassIds = masterRepository.classes()
        .map { list -> list.filter { it.name.contains("second", true) }.map { it.id }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    private val allSecondYear: StateFlow<List<StudentEntity>> = studentRepository.observeAllActive()
        .combine(secondYearClassIds) { all, ids ->
            all.filter { it.classId in ids }.sortedWith(compareBy(RollNoAsIntKey, RollNoKey))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val query = MutableStateFlow("")
    val queryState: StateFlow<String> = query
    fun onQueryChange(v: String) { query.value = v }

    val students: StateFlow<List<StudentEntity>> = allSecondYear
        .combine(query) { list, q ->
            if (q.isBlank()) list else list.filter {
                it.studentName.contains(q, ignoreCase = true) ||
                    it.rollNo.contains(q, ignoreCase = true)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both counts come from the unfiltered list, so searching never changes them.
     */
    val totalCount: StateFlow<Int> = allSecondYear.map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
    val doneCount: StateFlow<Int> = allSecondYear
        .map { list -> list.count { it.formFillupDone } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    fun setDone(student: StudentEntity, done: Boolean) {
        viewModelScope.launch {
            // The screen's lists change only when observeAllActive emits the saved row.
            studentRepository.updateStudent(student.copy(formFillupDone = done))
        }
    }
}
