/*
 * Exposes recent audit entries as a StateFlow that starts empty and keeps its upstream alive for 5
 * seconds after the last collector leaves.
 */
package com.sollelor.juniorcollege.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sollelor.juniorcollege.data.repository.AuditRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class ActivityLogViewModel(
    auditRepository: AuditRepository
) : ViewModel() {

    val entries = auditRepository.observeRecent()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
