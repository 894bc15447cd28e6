/*
 * Tracks one day's staff attendance marks. The date in the UI state selects which stored records
 * are observed. The init block merges active staff with those records to fill in a mark for each
 * person. mark and markAllPresent edit those marks, and saveAttendance writes them back as updated
 * or new records.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceEntity
import com.sollelor.juniorcollege.data.local.entity.StaffAttendanceStatus
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.repository.StaffAttendanceRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import com.sollelor.juniorcollege.util.YearLock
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StaffAttendanceViewModel(
    staffRepository: StaffRepository,
    private val staffAttendanceRepository: StaffAttendanceRepository,
) : ViewModel() {

    /**
     * Only active staff, sorted by name; the upstream stays collected for 5 seconds after the last
     * subscriber leaves.
     */
    val activeStaff: StateFlow<List<StaffEntity>> = staffRepository.observeAll()
        .map { list -> list.filter { it.isActive }.sortedBy { it.name } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _state = MutableStateFlow(StaffAttendanceUiState())
    val state: StateFlow<StaffAttendanceUiState> = _state

    /**
     * Re-queries only when the date string changes, and flatMapLatest cancels the previous date's
     * query.
     */
    private val existingForDate: StateFlow<List<StaffAttendanceEntity>> =
        _state.map { it.date }
            .distinctUntilChanged()
            .flatMapLatest { staffAttendanceRepository.observeForDate(it) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val dayRecords: StateFlow<List<StaffAttendanceEntity>> = existingForDate

    val alreadySavedCount: StateFlow<Int> = existingForDate.map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    fun setDate(millis: Long) {
        // Formatting in UTC makes a given instant map to the same day on every device, e.g. millis
        // 0 always gives "1970-01-01".
        val newDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))
        // Picking the same day keeps the current marks; a new day clears them so the init
        // collector rebuilds them from that day's records.
        if (newDate == _state.value.date) return
        _state.value = _state.value.copy(date = newDate, markedStatus = emptyMap(), saved = false)
    }

    fun mark(staffId: Long, status: StaffAttendanceStatus) {
        // Adding a pair to the map replaces any earlier mark for the same staffId.
        _state.value = _state.value.copy(markedStatus = _state.value.markedStatus + (staffId to status), saved = false)
    }

    fun markAllPresent(staffIds: List<Long>) {
        // Listed ids are overwritten with PRESENT; marks for ids not in the list are kept.
        val updated = staffIds.associateWith { StaffAttendanceStatus.PRESENT }
        _state.value = _state.value.copy(markedStatus = _state.value.markedStatus + updated, saved = false)
    }

    fun saveAttendance() {
        val snapshot = _state.value
        // Nothing is saved when YearLock.refuse returns true for the selected date.
        if (YearLock.refuse(snapshot.date)) return
        viewModelScope.launch {
            _state.value = snapshot.copy(isSaving = true)
            // Stored rows are matched by staffId so they are updated instead of duplicated.
            val existing = existingForDate.value.associateBy { it.staffId }
            val now = System.currentTimeMillis()
            // A changed status gets markedAt set to now; an unchanged one is passed on as stored;
            // staff with no row get a new entity.
            val records = snapshot.markedStatus.map { (staffId, status) ->
                existing[staffId]?.let { current ->
                    if (current.status != status) current.copy(status = status, markedAt = now) else current
                } ?: StaffAttendanceEntity(staffId = staffId, date = snapshot.date, status = status)
            }
            staffAttendanceRepository.saveAttendance(records)
            // Copies the latest state rather than the snapshot, so marks made while saving are not
            // lost.
            _state.value = _state.value.copy(isSaving = false, saved = true)
        }
    }

    init {
        // Rebuild marks for active staff: current mark, else saved status, else present.
        viewModelScope.launch {
            // Each record list is paired with the date it was fetched for, so late results for an
            // old date can be recognised.
            val datedRecords = _state.map { it.date }
                .distinctUntilChanged()
                .flatMapLatest { d -> staffAttendanceRepository.observeForDate(d).map { d to it } }
            combine(activeStaff, datedRecords) { staff, dated -> staff to dated }
                .collect { (staff, dated) ->
                    val (recordsDate, existing) = dated
                    // Drops a result whose date is no longer the selected one, e.g. after setDate
                    // switched days.
                    if (recordsDate != _state.value.date) return@collect
                    val existingByStaff = existing.associate { it.staffId to it.status }
                    val current = _state.value.markedStatus
                    // Keys come only from active staff, so marks for anyone else are dropped; a
                    // staff member with no mark and no saved row gets PRESENT.
                    val newMarked = staff.associate { s ->
                        val status = current[s.id]
                            ?: existingByStaff[s.id]
                            ?: StaffAttendanceStatus.PRESENT
                        s.id to status
                    }
                    // Skips the write when nothing changed, so the state does not emit an
                    // identical value.
                    if (newMarked != current) {
                        _state.value = _state.value.copy(markedStatus = newMarked)
                    }
                }
        }
    }
}
