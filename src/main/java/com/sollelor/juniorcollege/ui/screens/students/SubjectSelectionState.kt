/*
 * Holds the screen's stream, its subjects, the chosen MIL and electives, and whether saving
 * completed.
 */
package com.sollelor.juniorcollege.ui.screens.students

import com.sollelor.juniorcollege.data.local.entity.SubjectEntity

data class SubjectSelectionState(
    val stream: String? = null,
    val subjects: List<SubjectEntity> = emptyList(),
    val milId: Long? = null,
    val electiveIds: Set<Long> = emptySet(),
    val saved: Boolean = false,
)
