/*
 * Builds rows for one day's attendance drill-down. It combines the students query, filtered by
 * date, status and optional class and stream, with stream and batch name lookups. The filters are
 * fixed when the ViewModel is constructed, so a different filter needs a new instance. Stream and
 * batch lists start as empty StateFlows, so rows can appear before the names have loaded.
 */
package com.sollelor.juniorcollege.ui.screens.attendance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.BatchEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Drill-down list for one day's attendance status: the students with the given
 * status on this date, each row enriched with stream and batch names for the screen.
 */
class AttendanceDayListViewModel(
    studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    date: String,
    status: String,
    classId: Long?,
    streamId: Long?,
) : ViewModel() {

    /**
     * Because this is a StateFlow, combine gets an empty list at once instead of waiting for the
     * first emission from the repository.
     */
    private val streams: StateFlow<List<StreamEntity>> =
        masterRepository.allStreams()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val batches: StateFlow<List<BatchEntity>> =
        masterRepository.batches()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Rows are recomputed whenever the students, streams or batches change. Before the names
     * arrive, every stream and batch shows "-".
     */
    val rows: StateFlow<List<DayListRow>> =
        combine(
            studentRepository.studentsByAttendanceStatus(date, status, classId, streamId),
            streams,
            batches,
        ) { students, streamList, batchList ->
            val streamNames = streamList.associate { it.id to it.name }
            val batchNames = batchList.associate { it.id to it.name }
            // A blank roll number, and a null or unknown stream or batch id, each become "-". The
            // phone number is passed through unchanged.
            students.map { s ->
                DayListRow(
                    studentId = s.id,
                    rollNo = s.rollNo.ifBlank { "-" },
                    studentName = s.studentName,
                    stream = s.streamId?.let(streamNames::get) ?: "-",
                    batch = s.batchId?.let(batchNames::get) ?: "-",
                    parentPhone = s.mobileNo1,
                )
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
