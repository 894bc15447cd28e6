/*
 * Provides one staff member's details and attendance history as StateFlows, both keyed by the
 * constructor's staffId and shared while collected plus 5 seconds.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class StaffAttendanceHistoryViewModel(
    staffRepository: StaffRepository,
    staffAttendanceRepository: StaffAttendanceRepository,
    staffId: Long
) : ViewModel() {

    /**
     * Searches the whole staff list on every emission and stays null until the first emission or
     * when no entry has that id.
     */
    val staff = staffRepository.observeAll()
        .map { list -> list.find { it.id == staffId } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val history = staffAttendanceRepository.observeHistoryForStaff(staffId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
