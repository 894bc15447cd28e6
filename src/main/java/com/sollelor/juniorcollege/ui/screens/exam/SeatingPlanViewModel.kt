/*
 * Exposes classes, streams and exam rooms as shared state, saves or deletes rooms, and turns a
 * class and stream pick into a list of active students. buildPick and studentsFor run the same
 * active-student query. allocate groups the loaded students by class and passes them with the
 * rooms to SeatingPlan.plan.
 */
package com.sollelor.juniorcollege.ui.screens.exam

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sollelor.juniorcollege.data.local.entity.ClassEntity
import com.sollelor.juniorcollege.data.local.entity.ExamRoomEntity
import com.sollelor.juniorcollege.data.local.entity.StreamEntity
import com.sollelor.juniorcollege.data.local.entity.StudentEntity
import com.sollelor.juniorcollege.data.repository.ExamRoomRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository

import com.sollelor.juniorcollege.util.SeatingPlan
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import com.sollelor.juniorcollege.ui.screens.reports.RollNoAsIntKey
import com.sollelor.juniorcollege.ui.screens.reports.RollNoKey

class SeatingPlanViewModel(
    private val studentRepository: StudentRepository,
    private val examRoomRepository: ExamRoomRepository,
    masterRepository: MasterRepository,
) : ViewModel() {

    /**
     * Collection continues for 5 seconds after the last subscriber leaves, so short gaps do not
     * restart it; the value is an empty list until the first load.
     */
    val classes = masterRepository.classes()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val streams = masterRepository.allStreams()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val rooms = examRoomRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Runs in viewModelScope, so it is cancelled with the ViewModel and no result or error reaches
     * the caller; existing goes to upsert unchanged.
     */
    fun saveRoom(name: String, capacity: Int, existing: ExamRoomEntity? = null) {
        viewModelScope.launch {
            examRoomRepository.upsert(name, capacity, existing)
        }
    }

    fun deleteRoom(room: ExamRoomEntity) {
        viewModelScope.launch {
            examRoomRepository.delete(room)
        }
    }

    /**
     * Takes only the first emission, so the result is a snapshot rather than a live list;
     * RollNoAsIntKey orders first and RollNoKey breaks ties.
     */
    suspend fun studentsFor(classId: Long?, streamId: Long?): List<StudentEntity> =
        studentRepository
            .filter(classId, null, null, streamId, "ACTIVE")
            .first()
            .sortedWith(compareBy(RollNoAsIntKey, RollNoKey))

    /** One seating group for the class / stream pick; fails when no active student matches it. */
    suspend fun buildPick(classId: Long?, streamId: Long?, classes: List<ClassEntity>, streams: List<StreamEntity>): SeatingGroupPick {
        // The whole list is loaded only to be counted.
        val count = studentsFor(classId, streamId).size
        // Throws so no pick with a count of zero is returned.
        if (count == 0) throw IllegalStateException("No active students match that pick")
        // For example, class XI and stream Science give "XI Science"; an unmatched id is dropped,
        // and with no match at all the fixed text is used.
        val label = listOfNotNull(classes.firstOrNull { it.id == classId }?.name, streams.firstOrNull { it.id == streamId }?.name)
            .joinToString(" ").ifBlank { "All active students" }
        return SeatingGroupPick(classId, streamId, label, count)
    }

    /** Seats [students] two to a bench in [rooms]; each class is one year group ([SeatingPlan]). */
    fun allocate(students: List<StudentEntity>, rooms: List<ExamRoomEntity>, classes: List<ClassEntity>): SeatingPlan.Result {
        val names = classes.associate { it.id to it.name }
        // Every student with a null classId falls into one group; a null or unknown id gives an
        // empty label.
        val groups = students.groupBy { it.classId }.map { (id, list) -> SeatingPlan.Group(id?.let { names[it] }.orEmpty(), list) }
        // The lambda looks up a class name by id and returns empty text when none is found.
        return SeatingPlan.plan(groups, rooms) { names[it].orEmpty() }
    }
}
