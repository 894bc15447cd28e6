/*
 * Holds the recycle bin's state and actions: the DAO's deleted-student flow becomes UI state, and
 * the restore and permanent-delete actions run as coroutines on the view model's scope.
 */
package com.sollelor.juniorcollege.ui.screens.students

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.local.dao.StudentDao
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Soft-deleted students: restore one, or delete it for good. */
class RecycleBinViewModel(private val studentDao: StudentDao) : ViewModel() {

    /**
     * Starts as an empty list. The DAO flow stays collected for five seconds after the last
     * collector leaves, so a short gap such as a rotation does not restart the query.
     */
    val deleted = studentDao.observeDeleted()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Restamps updatedAt, so the sync carries the restore. */
    fun restore(id: Long) {
        viewModelScope.launch {
            // If no row exists for the id, nothing happens.
            val s = studentDao.getById(id) ?: return@launch
            studentDao.update(s.copy(isDeleted = false, updatedAt = System.currentTimeMillis()))
        }
    }

    fun deleteForever(id: Long) {
        viewModelScope.launch { studentDao.deleteForever(id) }
    }
}
