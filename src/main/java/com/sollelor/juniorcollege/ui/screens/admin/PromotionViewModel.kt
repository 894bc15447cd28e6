/*
 * Runs bulk student moves between classes and lists classes, streams and batches as StateFlows for
 * choosing them. Each move launches in viewModelScope, waits for the repository's count, writes an
 * audit entry with it, then passes a message to onDone.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.AuditRepository
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StudentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PromotionViewModel(
    private val studentRepository: StudentRepository,
    masterRepository: MasterRepository,
    private val auditRepository: AuditRepository,
    private val actorName: String
) : ViewModel() {

    /**
     * Each list starts empty and keeps its upstream only while collected, plus 5 seconds.
     */
    val classes = masterRepository.classes().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )
    val streams = masterRepository.allStreams().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )
    val batches = masterRepository.batches().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList()
    )

    /** Count of Active students in the given class and optional stream. */
    suspend fun countActive(classId: Long, streamId: Long?): Int =
        studentRepository.countActiveIn(classId, streamId)

    /**
     * If the repository returns 12 for class 3 to class 4, the audit reads "12 students: class 3
     * -> 4" and onDone gets "Promoted 12 student(s)".
     */
    fun promote(
        fromClass: Long,
        streamId: Long?,
        toClass: Long,
        toBatch: Long?,
        onDone: (message: String) -> Unit
    ) {
        viewModelScope.launch {
            val moved = studentRepository.promote(fromClass, streamId, toClass, toBatch)
            // Auditing after the update records the real count; if the update throws, neither
            // audit nor onDone follows.
            auditRepository.record(
                actorId = null,
                actorName = actorName,
                action = "PROMOTE",
                details = "$moved students: class $fromClass -> $toClass"
            )
            onDone("Promoted $moved student(s)")
        }
    }

    fun markPassedOut(classId: Long, batchId: Long?, onDone: (message: String) -> Unit) {
        viewModelScope.launch {
            val moved = studentRepository.markPassedOut(classId, batchId)
            auditRepository.record(
                actorId = null,
                actorName = actorName,
                action = "PASSED_OUT",
                details = "$moved students in class $classId"
            )
            onDone("Marked $moved student(s) as Passed Out")
        }
    }
}
