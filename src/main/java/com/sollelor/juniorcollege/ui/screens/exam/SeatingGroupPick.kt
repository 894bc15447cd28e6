package com.sollelor.juniorcollege.ui.screens.exam

/** One student group offered for seating. */
data class SeatingGroupPick(
    val classId: Long?,
    val streamId: Long?,
    val label: String,
    val count: Int,
)
