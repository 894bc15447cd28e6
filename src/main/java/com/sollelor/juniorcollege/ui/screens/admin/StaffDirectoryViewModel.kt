/*
 * Exposes the staff list and the class-and-stream picker options as StateFlows for an admin
 * screen, and runs saves and deletes on viewModelScope. Both flows start as empty lists and are
 * shared among all collectors of this ViewModel.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.entity.StaffEntity
import com.sollelor.juniorcollege.data.repository.MasterRepository
import com.sollelor.juniorcollege.data.repository.StaffRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class StaffDirectoryViewModel(
    private val repo: StaffRepository,
    master: MasterRepository
) : ViewModel() {
    /**
     * Holds an empty list until the repository emits. The upstream keeps running for 5 seconds
     * after the last collector stops, so a short UI recreation does not restart it.
     */
    val staff = repo.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<StaffEntity>())
    // "Class stream" picker options, e.g. "11 Science": every class paired with
    // every stream, science streams listed first.
    val classOptions = combine(master.classes(), master.allStreams()) { classes, streams ->
        classes.flatMap { c -> streams.sortedByDescending { it.name.contains("science", true) }.map { "${c.name} ${it.name}" } }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<String>())
    /**
     * Runs on viewModelScope, so the write is cancelled if the ViewModel is cleared. The returned
     * Job lets a caller wait for the save to finish.
     */
    fun save(existing: StaffEntity?, name: String, designation: String, phone: String,
             subjects: String, doj: String, active: Boolean, classes: String,
             login: String, dob: String, fatherName: String, address: String): Job = viewModelScope.launch {
        repo.save(existing, name, designation, phone, subjects, doj, active, classes, login, dob, fatherName, address)
    }
    /**
     * Deletes by id in the same way as save, returning the launched Job.
     */
    fun delete(id: Long): Job = viewModelScope.launch { repo.delete(id) }
}
